/*
 * Wraps the message and card-exchange server calls as static helpers. Each one fills a parameter
 * map, constructs a NetworkCenter or CardService with an endpoint constant, reads the outcome
 * straight from that object, and usually converts it to a ResponseDataBean through
 * readResponseData. getMsgArray is the main path: it fetches messages newer than the last-seen id
 * kept in UserSharePreferences, parses them into JwMessage objects, updates per-user flags and a
 * timestamp in PreferenceWrapper, deletes locally the messages the server lists, and stores the
 * new highest id. Most methods catch exceptions and log them, so callers get an empty string, an
 * empty list or null instead.
 */
package com.pellezo.card;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRequest {

	// 请求消息数
	public static String getMsgCount(String userId) {
		// Stays empty unless the call succeeds, so callers must treat "" as "no count".
		String msgCount = "";

		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_MSGC,
					hashMap, "POST", "JSON");
			if (messageNetInterface.getError() == null/* 通信没问题 */) {
				int statusCode = messageNetInterface.getStatusCode();
				DebugLog.logd("statusCode=" + statusCode);
				// A count is read only when the HTTP status is 200 and the response status is "0".
				if ((statusCode == 200)
						&& "0".equals(messageNetInterface.getResponseStatus())) {
					msgCount = messageNetInterface.getCount();
					DebugLog.logd("msgCount=" + msgCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgCount;
	}

	public static ArrayList<JwMessage> getMsgArray(String userId,
			String maxMsgId, boolean needAll) {
		ArrayList<JwMessage> msgArray = new ArrayList<JwMessage>();
		String key="_pellezo_maxMsgId";
		// A stored id, when present, overrides the maxMsgId argument.
		String maxId = UserSharePreferences.get(key);
		if (!StringUtil.isEmpty(maxId))
		maxMsgId=maxId;
		int id = StringUtil.parseInt(maxMsgId);
		// Trial users get an empty list and no request is made.
		if (!Tool.isTrialUser()) {
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The first request in the process asks for everything from id 0, whatever the
				// arguments say. The static flag is set only after a successful response, so a
				// failed first attempt is retried as a full fetch.
				if (MainActivity.messageReqSended) {
					hashMap.put("userId", userId);
					hashMap.put("afterMessageId", maxMsgId);
					hashMap.put("needAll", (needAll ? "true" : "false"));
				} else {
					hashMap.put("userId", userId);
					hashMap.put("afterMessageId", "0");
					hashMap.put("needAll", "true");
				}
				NetworkCenter messageNetInterface = new NetworkCenter(
						SysConstants.REQUEST_MSG_LIST_NEW,
						hashMap, "POST",
						"JSON");
				if (messageNetInterface.getError() == null/* 通信没问题 */) {
					int statusCode = messageNetInterface.getStatusCode();
					if ((statusCode == 200)) {
						boolean hasRmdMsg = false;
						boolean hasNearbySwap = false;
						if ("0".equals(messageNetInterface.getResponseStatus())) {
							MainActivity.messageReqSended = true;
							JSONArray jsonArray = new JSONArray(
									messageNetInterface.getMessagesArray());
							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject bjsonObject = (JSONObject) jsonArray
										.opt(index);
								JwMessage msg = new JwMessage();
								msg.Content = bjsonObject.optString("title");
								msg.sourceId = bjsonObject.optString("senderId");
								msg.sourceName = bjsonObject
										.optString("senderName");
								msg.distance = bjsonObject
										.optString("distance");
								msg.msg_id = bjsonObject.optString("id");
								// Each id is compared with the largest id seen so far, so the value
								// saved later is the highest id in the response.
								if (StringUtil.parseInt(msg.msg_id) > id) {
									maxMsgId = msg.msg_id;
									id = StringUtil.parseInt(msg.msg_id);
								}
								msg.type = bjsonObject.optString("reason");
								msg.sourceCompany = bjsonObject
										.optString("senderCompany");
								msg.sourceTitle = bjsonObject
										.optString("senderTitle");
								msg.sourcePhoto = bjsonObject
										.optString("senderHeadPic");
								msg.cardId = bjsonObject.optString("cardId");
								msg.dateline = bjsonObject.optString("sendTime");
								// Status "0" maps to unread "0", and any other value, including a
								// missing one, maps to "1".
								msg.isread = ("0".equals(bjsonObject
										.optString("status")) ? "0" : "1");
								String extendsJsonData = bjsonObject
										.optString("extendsJsonData");
								// Wrapping the field in brackets lets a single object or a
								// comma-separated run of objects parse as one array.
								JSONArray Jarray = new JSONArray("["
										+ extendsJsonData + "]");
								for (int i = 0; i < Jarray.length(); i++) {
									JSONObject bjson = (JSONObject) Jarray
											.opt(i);
									String textData = bjson
											.optString("textData");
									if (!TextUtils.isEmpty(textData)) {
										String colleague = "";
										JSONArray JarrayData = new JSONArray(
												textData);
										for (int j = 0; j < JarrayData.length(); j++) {
											// The textData entries are joined with "@@@", for
											// example ["a","b"] becomes "a@@@b".
											String tmp = ((j == 0) ? ""
													: "@@@")
													+ JarrayData.optString(j);
											colleague += tmp;
										}
										msg.colleague = colleague;
									}
									// Card counts are skipped when the sender id is "-1".
									if (!"-1".equals(msg.sourceId)) {
										String count = bjson
												.optString("statisticInfo");
										if (!TextUtils.isEmpty(count)) {
											// The first and last characters are stripped before
											// splitting on commas. For example "[5,2,1]" gives
											// total 5, contact 2 and contacted 1. Any other number
											// of parts leaves the counts unset.
											count = count.substring(1,
													count.length() - 1);
											String[] cardCount = count
													.split(",");
											if (cardCount != null
													&& cardCount.length == 3) {
												msg.totalCount = cardCount[0];
												msg.contactCount = cardCount[1];
												msg.contactedCount = cardCount[2];
											}
										}
									}
								}
								if (JwMessage.TYPE_SWAP_CARD
										.equals(msg.type)) {
									hasNearbySwap = true;
								}
								if (JwMessage.isRecommend(msg.type)) {
									hasRmdMsg = true;
								}
								// A company or title that starts or ends with "@@@" is blanked, as
								// is a null one.
								if (msg.sourceCompany == null
										|| (msg.sourceCompany)
												.startsWith("@@@")
										|| (msg.sourceCompany).endsWith("@@@")) {
									msg.sourceCompany = "";
								}
								if (msg.sourceTitle == null
										|| (msg.sourceTitle).startsWith("@@@")
										|| (msg.sourceTitle).endsWith("@@@")) {
									msg.sourceTitle = "";
								}
								msg.printMsg();
								msgArray.add(msg);
							}
							// end for
							if (hasRmdMsg) {
								// A new recommendation or nearby swap message resets the matching
								// per-user "_del_" key to "0".
								PreferenceWrapper.put(userId + "_del_rmd",
										"0");
							}
							if (hasNearbySwap) {
								PreferenceWrapper.put(userId + "_del_swap",
										"0");
							}
							// The server timestamp is saved and committed before the deletions and
							// the id update run.
							PreferenceWrapper.put(userId + "_msgtimestamp",
									messageNetInterface.getTimeStamp());
							PreferenceWrapper.commit();
							JSONArray jsonArray1 = messageNetInterface
									.getDeleteMessageArray();
							DebugLog.logd("delete " + jsonArray1.length()
									+ " messages :" + jsonArray1.toString());

							// Message ids the server reports as deleted are removed from local
							// storage one at a time.
							if (jsonArray1.length() > 0) {
								int j = jsonArray1.length();
								for (int i = 0; i < j; i++)
									JwMessages.deleteMessageById(JwApplication
											.getAppContext(), String
											.valueOf(jsonArray1.getInt(i)));
							}
							// The highest id is saved last. If anything above throws, the old id
							// remains and the next call asks for the same range again.
							UserSharePreferences.set(key, maxMsgId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msgArray;
	}

	/**
	 * Asks the server to share the given card with the target user. The two display flags control
	 * whether the phone and mobile numbers are shown. Returns null when the call fails.
	 */
	public static ResponseDataBean shareMycard(String srcUserId,
			String destUserId, String cardId, String isPhone, String isMoblie) {
		ResponseDataBean response = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("cardId", cardId);
			hashMap.put("displayPhone", isPhone);
			hashMap.put("displayMobile", isMoblie);

			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_REQUIRE,
					hashMap, "POST", "JSON");
			response = readResponseData(messageNetInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the user's reply to the share message identified by mid, together with the same two
	 * display flags.
	 */
	public static ResponseDataBean ResponseToShare(Context context,
			String userId, String mid, String reply, String isMobile,
			String isPhone) {
		ResponseDataBean response = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			hashMap.put("mid", mid);
			hashMap.put("reply", reply);
			hashMap.put("displayMobile", isMobile);
			hashMap.put("displayPhone", isPhone);
			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_EXCHANGE,
					hashMap, "POST", "JSON");
			response = readResponseData(messageNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Requests a card swap with the target user. sourceRefer is passed as "refer".
	 */
	public static ResponseDataBean swapCard(String srcUserId,
			String destUserId, String isPhone, String isMoblie,String sourceRefer) {
		ResponseDataBean response = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("displayPhone", isPhone);
			hashMap.put("displayMobile", isMoblie);
			hashMap.put("refer", sourceRefer);
			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_SWAPCARD,
					hashMap, "POST", "JSON");
			response = readResponseData(messageNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the reply to a swap request. Only when the data reports a true result and a non-null
	 * card is that card marked "store" and converted through NetMethods into response.card.
	 */
	public static ResponseDataBean ResponseSwapCard(Context context,
			String userId, String mid, String reply, String isMobile,
			String isPhone) {
		ResponseDataBean response = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			hashMap.put("mid", mid);
			hashMap.put("reply", reply);
			hashMap.put("displayMobile", isMobile);
			hashMap.put("displayPhone", isPhone);
			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_SWAPCARD_RESP,
					hashMap, "POST", "JSON");
			response = readResponseData(messageNetInterface);
			JSONObject jsonObj = messageNetInterface.getDataJSONObject();
			if (jsonObj.optBoolean("result") && jsonObj.has("card") && !jsonObj.isNull("card")) {
				JSONObject jcard = jsonObj.optJSONObject("card");
				jcard.putOpt("store", "true");
				response.card = NetMethods.getInstance(context)
						.handleServerCardWithouBubble1(jcard);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Takes the target user id and card id from the given card, and sends the request through
	 * CardService instead of NetworkCenter.
	 */
	public static ResponseDataBean getRefState(Context context,
			String srcUserId, Card card) {
		ResponseDataBean response = null;
		String destUserId = card.userID;
		String cardId = card.cardID;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("cardId", cardId);
			CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_REF,
					hashMap, "POST", "JSON");
			response = readResponseData(cardServiceNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Has no try block, so any exception from the request or from parsing propagates to the
	 * caller.
	 */
	public static ResponseDataBean deleteMsg(Context context, String userId,
			String msgids) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", userId);
		hashMap.put("msgids", msgids);
		CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_DEL_MSG_NEW,
				hashMap, "POST", "JSON");
		return readResponseData(cardServiceNetInterface);
	}

	/**
	 * Returns null unless the service exists, has no error and returned HTTP 200. The response
	 * status is parsed with Integer.valueOf, so a non-numeric status throws NumberFormatException.
	 */
	public static ResponseDataBean readResponseData(CardService service) {
		ResponseDataBean data = null;
		if (service != null) {
			if (service.getError() == null/* 通信没问题 */) {
				int statusCode = service.getStatusCode();
				if (statusCode == 200) {
					data = new ResponseDataBean();
					data.setStatus(Integer.valueOf(service.getResponseStatus()));// 通信反馈code
					data.setMessage(service.getMessage());
					data.setResult(service.getResult());

				}
			}
		}
		return data;
	}

	/**
	 * Applies the same checks as the CardService overload, but to a NetworkCenter.
	 */
	public static ResponseDataBean readResponseData(NetworkCenter service) {
		ResponseDataBean data = null;
		if (service != null) {
			if (service.getError() == null/* 通信没问题 */) {
				int statusCode = service.getStatusCode();
				if (statusCode == 200) {
					data = new ResponseDataBean();
					data.setStatus(Integer.valueOf(service.getResponseStatus()));// 通信反馈code
					data.setMessage(service.getMessage());
					data.setResult(service.getResult());
				}
			}
		}
		return data;
	}
}
