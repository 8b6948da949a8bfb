/*
 * Wraps one HttpConnect request and forwards request, status and error calls to it, first logging
 * the URL and parameters when BuildConfig.ENVIRONMENT is false. The remaining getters each read
 * one named field from the response's data object once a request has been made. The
 * getString-based getters turn a missing field into an empty string by catching JSONException and
 * printing its trace, so callers cannot tell an absent field from an empty one. The add and remove
 * methods edit a collection held statically on HttpConnect and shared by every instance.
 */
package com.pellezo.card.network;

import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.SystemUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardService {
	public static final String NEEDS_SECRETARY = "needsecretary";

	/**
	 * Public so callers can use the same key name; getSversion reads this field from the data
	 * object.
	 */
	public static final String SVERSION = "sversion";

	private HttpConnect m_httpConnect;

	/**
	 * @param url
	 *            请求地址
	 * @param content
	 *            请求参数
	 */
	public CardService(String url, HashMap<?, ?> content, String method,
			String format) {

		// Request logging runs only when this flag is false. The text lists the URL, then one "key
		// = value" line per parameter.
		if (!BuildConfig.ENVIRONMENT) {
			String info = "准备发送网络请求:\n";
			info += "url = " + url + "\n";
			// The keys are cast to String without a check, so a map with non-String keys throws
			// ClassCastException once the loop reads a key.
			@SuppressWarnings("unchecked")
			Set<String> keys = (Set<String>) content.keySet();
			for (String key : keys) {
				info += key + " = " + content.get(key) + "\n";
			}
			SystemUtil.printlnInfo(info);
		}

		m_httpConnect = new HttpConnect(url, content, method, format);
	}

	public void addHttpConnect(HttpConnect httpConnect) {
		// Adds to HttpConnect.s_httpConnect, a static collection, so the change is seen through
		// every CardService and HttpConnect, not only this one.
		HttpConnect.s_httpConnect.add(httpConnect);
	}

	public boolean removeHttpConnect(HttpConnect httpConnect) {
		// Returns whether the given connection was in the shared collection and has been removed
		// from it.
		return HttpConnect.s_httpConnect.remove(httpConnect);
	}

	public String getError() {
		return m_httpConnect.getError();
	}

	public void setRequestJSON() {
		m_httpConnect.setRequestJSON();
	}

	public JSONObject requestJSON() {
		return m_httpConnect.requestJSON();
	}

	public String requestXML() {
		return m_httpConnect.requestXML();
	}

	public String getResponseBody() {
		return m_httpConnect.getResponseBody();
	}

	public int getStatusCode() {
		return m_httpConnect.getStatusCode();
	}

	public String getMessage() {
		return m_httpConnect.getMessage();
	}

	public String getResponseStatus() {
		return m_httpConnect.getResponseStatus();
	}

	public JSONObject getDataJSONObject() {
		return m_httpConnect.getDataJSONObject();
	}

	public JSONArray getDataJSONArray() {
		return m_httpConnect.getDataJSONArray();
	}

	// userId
	private static final String USER_ID = "userId";

	public String getUserID() {
		String userID = "";
		try {
			// Yields "" when "userId" is missing, because the JSONException is printed and
			// swallowed; the getString readers below follow the same pattern.
			userID = getDataJSONObject().getString(USER_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userID;
	}

	// count
	private static final String COUNT = "count";

	public String getCount() {
		String count = "";
		try {
			count = getDataJSONObject().getString(COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	// contactCount
	private static final String CONTACTCOUNT = "contactCount";

	public String getContactCount() {
		String contactCount = "";
		try {
			contactCount = getDataJSONObject().getString(CONTACTCOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactCount;
	}

	// contactedCount
	private static final String CONTACTEDCOUNT = "contactedCount";

	public String getContactedCount() {
		String contactedCount = "";
		try {
			contactedCount = getDataJSONObject().getString(CONTACTEDCOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactedCount;
	}

	private static final String SIGNATURE = "signature";

	public String getSignature() {
		String signature = "";
		try {
			signature = getDataJSONObject().getString(SIGNATURE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return signature;
	}

	private static final String OWNERCOUNT = "onwerCount";

	public String getOwnerCount() {
		String ownerCount = "";
		try {
			ownerCount = getDataJSONObject().getString(OWNERCOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ownerCount;
	}

	private static final String NEXTCOUNT = "nextCount";

	public String getNextCount() {
		String nextCount = "";
		try {
			nextCount = getDataJSONObject().getString(NEXTCOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nextCount;
	}

	private static final String CURPERCENT = "curPercent";

	public String getCurPercent() {
		String currentPercent = "";
		try {
			currentPercent = getDataJSONObject().getString(CURPERCENT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentPercent;
	}

	private static final String NEXTPERCENT = "nextPercent";

	public String getNextPercent() {
		String nextPercent = "";
		try {
			nextPercent = getDataJSONObject().getString(NEXTPERCENT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nextPercent;
	}

	private static final String STORES = "stores";

	/**
	 * Returns a String rather than a JSON array, so any parsing of the stores value is left to the
	 * caller.
	 */
	public String getStoresArray() {
		String stores = "";
		try {
			stores = getDataJSONObject().getString(STORES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stores;
	}

	private static final String MESSAGE = "message";

	/**
	 * Reads the "message" key of the data object, which is separate from getMessage, which is
	 * forwarded to HttpConnect.
	 */
	public String getMessageArray() {
		String notice = "";
		try {
			notice = getDataJSONObject().getString(MESSAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notice;
	}

	private static final String RESULT = "result";

	public String getResult() {
		String result = "";
		try {
			result = getDataJSONObject().getString(RESULT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// groups
	private static final String GROUP = "groups";

	public String getGroup() {
		String group = "";
		try {
			group = getDataJSONObject().getString(GROUP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return group;
	}

	// size
	private static final String SIZE = "size";

	public String getSize() {
		String size = "";
		try {
			size = getDataJSONObject().getString(SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return size;
	}

	// mycardlist
	private static final String MY_CARD_LIST = "mycardlist";

	public String getMycardlist() {
		String mycardlist = "";
		try {
			mycardlist = getDataJSONObject().getString(MY_CARD_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mycardlist;
	}

	// collectors
	private static final String COLLECTORS = "collectors";

	public String getCollectors() {
		String collectors = "";
		try {
			collectors = getDataJSONObject().getString(COLLECTORS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collectors;
	}

	// timestamp
	private static final String TIME_STAMP = "timestamp";

	/**
	 * Returned as text with no parsing and "" when missing, so a caller that converts it to a
	 * number must handle the empty case.
	 */
	public String getTimestamp() {
		String timestamp = "";
		try {
			timestamp = getDataJSONObject().getString(TIME_STAMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * Uses optString, so a missing "sversion" yields "" without raising or printing an exception,
	 * unlike the getString-based getters.
	 */
	public String getSversion() {
		String sversion = getDataJSONObject().optString(SVERSION);
		return sversion;
	}

	// cards
	private static final String CARDS = "cards";

	public String getCards() {
		String cards = "";
		try {
			cards = getDataJSONObject().getString(CARDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cards;
	}

	private static final String LOGOUT = "logout";

	/**
	 * Falls back to 0 when "logout" is missing or cannot be read as an int, so a 0 cannot be told
	 * apart from an absent field.
	 */
	public int getLogout() {
		int logout = 0;
		try {
			logout = getDataJSONObject().getInt(LOGOUT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logout;
	}

	private static final String DATA = "data";

	/**
	 * Reads the top-level data array rather than the data object. It calls getDataJSONArray twice
	 * and returns "" when that array is null.
	 */
	public String getData() {
		String data = "";
		if (getDataJSONArray() != null) {
			data = getDataJSONArray().toString();
		}
		return data;
	}

	// delete
	private static final String DELETE = "delete";

	public String getDelete() {
		String delete = "";
		try {
			// Checks has and isNull first, so both a missing key and an explicit JSON null return
			// "" without reaching getString.
			if (getDataJSONObject().has(DELETE)
					&& !getDataJSONObject().isNull(DELETE)) {
				delete = getDataJSONObject().getString(DELETE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delete;
	}

	// notocr
	private static final String NOTOCR = "notocr";

	public String getNotOcr() {
		String delete = "";
		try {
			// Falls back the same way as the other getString readers: "" when "notocr" is absent.
			delete = getDataJSONObject().getString(NOTOCR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delete;
	}

	// notOcrMsg
	private static final String NOTOCRMSG = "notOcrMsg";

	public String getNotOcrMsg() {
		String delete = "";
		try {
			delete = getDataJSONObject().getString(NOTOCRMSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delete;
	}

	// repeatCard
	private static final String REPEATECARD = "repeatCard";

	public String getRepeatCard() {
		String repeatCard = "";
		try {
			// Fetched once and reused for the checks and the read, while getDelete fetches the
			// data object three times.
			JSONObject object = getDataJSONObject();
			if (object.has(REPEATECARD) && !object.isNull(REPEATECARD)) {
				repeatCard = object.getString(REPEATECARD);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return repeatCard;
	}

	// card
	private static final String CARD = "card";

	public String getCard() {
		String card = "";
		try {
			// Returns the "card" field as a string; getCardJSONObject reads the same key as an
			// object instead.
			card = getDataJSONObject().getString(CARD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return card;
	}

	// cardId
	private static final String CARD_ID = "cardId";

	public String getCardId() {
		String cardId = "";
		try {
			cardId = getDataJSONObject().getString(CARD_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cardId;
	}

	// groupId
	private static final String GROUP_ID = "groupId";

	public String getGroupId() {
		String groupId = "";
		try {
			groupId = getDataJSONObject().getString(GROUP_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupId;
	}

	// newGroupId
	private static final String NEW_GROUP_ID = "newGroupId";

	public String getNewGroupId() {
		String newGroupId = "";
		try {
			newGroupId = getDataJSONObject().getString(NEW_GROUP_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newGroupId;
	}

	// myCardId
	private static final String MY_CARD_ID = "myCardId";

	public String getMyCardId() {
		String myCardId = "";
		try {
			myCardId = getDataJSONObject().getString(MY_CARD_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myCardId;
	}

	// targetId
	private static final String TARGET_ID = "targetId";

	public String getTargetId() {
		String targetId = "";
		try {
			targetId = getDataJSONObject().getString(TARGET_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return targetId;
	}

	// largepic
	private static final String LARGEPIC = "largepic";

	public String getLargePic() {
		String largepic = "";
		try {
			largepic = getDataJSONObject().getString(LARGEPIC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return largepic;
	}

	public JSONObject getCardJSONObject() {
		// Uses optJSONObject, so it returns null, not an exception, when "card" is missing or its
		// value is not a JSON object.
		return getDataJSONObject().optJSONObject(CARD);
	}

}
