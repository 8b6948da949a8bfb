/*
 * Wraps one HttpConnect, created and run by the constructor, and reads named fields from the
 * reply's data object. Most methods forward straight to HttpConnect. The field getters call
 * getDataJSONObject afresh each time and fetch one key with getString. A missing key makes
 * getString throw JSONException, which is printed and replaced by a default, mostly "".
 */
package com.pellezo.card.network;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCenter {
	private static final String RESULT = "result";
	private static final String STORES = "stores";
	private static final String DELETE_MESSAGE = "delmsg";
	private static final String MSG_ID__LIST = "msgIdList";
	private static final String MESSAGES = "messages";
	private static final String MESSAGE = "message";
	private static final String CARD_LIST = "cardList";
	private static final String CARDS = "cards";
	private static final String REMINDER_COUNT = "msgCount";
	private static final String REQ_COUNT = "reqCount";
	private static final String COUNT = "count";
	private static final String TOTAL_COUNT = "totalCount";
	private static final String TIMESTAMP = "t";
	private static final String USER_ID = "userId";
	
	private HttpConnect m_httpConnect;
	
	/**
	 * The request runs inside this constructor, so the calling thread waits until it finishes or
	 * fails.
	 */
	public NetworkCenter(String url, HashMap<?, ?> content, String method, String format){
		m_httpConnect = new HttpConnect(url, content,method, format);
	}
	
	/**
	 * These edit the static list inside HttpConnect, the same list HttpConnect's own add and
	 * remove methods change.
	 */
	public void addHttpConnect(HttpConnect httpConnect){
		HttpConnect.s_httpConnect.add(httpConnect);
	}

	public boolean removeHttpConnect(HttpConnect httpConnect){
		return HttpConnect.s_httpConnect.remove(httpConnect);
	}
	
	public String getError() {
		return m_httpConnect.getError();
	}

	/**
	 * Copies the already-stored reply again; no new request is sent.
	 */
	public void setRequestJSON(){
		m_httpConnect.setRequestJSON();
	}
	
	public JSONObject requestJSON(){
		return m_httpConnect.requestJSON();
	}

	public String requestXML(){
		return m_httpConnect.requestXML();
	}

	public String getResponseBody(){
		return m_httpConnect.getResponseBody();
	}
	
	public int getStatusCode(){
		return m_httpConnect.getStatusCode();
	}
	
	public String getMessage(){
		return m_httpConnect.getMessage();
	}

	public String getResponseStatus(){
		return m_httpConnect.getResponseStatus();
	}

	public String getResponseType(){
		return m_httpConnect.getResponseType();
	}

	public String getResponseTypeName(){
		return m_httpConnect.getResponseTypeName();
	}

	public String getResponseTs() {
		return m_httpConnect.getResponseTs();
	}
	
	public String getResponseData(){
		return m_httpConnect.getResponseData();
	}
	
	/**
	 * notice: sometime data is a empty ,like[] or "null",so json must be verified
	 * @return
	 */
	public JSONObject getDataJSONObject(){
		return m_httpConnect.getDataJSONObject();
	}
	
	/**
	 * Example: data {"userId":"42"} gives "42"; data without userId prints the exception and gives
	 * "".
	 */
	public String getUserID() {
		try {
			return getDataJSONObject().getString(USER_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getTimeStamp() {
		try {
			// Three outcomes: a present key gives its string, an absent key gives "" through the
			// has check, and a JSONException gives "0". getDataJSONObject is read twice here.
			return getDataJSONObject().has(TIMESTAMP) ? getDataJSONObject().getString(TIMESTAMP) : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public String getTotalCount() {
		try {
			return getDataJSONObject().getString(TOTAL_COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getCount() {
		try {
			return getDataJSONObject().getString(COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getCenterCount() {
		try {
			return getDataJSONObject().getString(REQ_COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getReminderCount() {
		try {
			return getDataJSONObject().getString(REMINDER_COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Pairs of similar names read different keys: getMessageArray reads "message" and
	 * getMessagesArray reads "messages"; getCardsArray reads "cards" and getCardArray reads
	 * "cardList".
	 */
	public String getMessageArray() {
		try {
			return getDataJSONObject().getString(MESSAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getMessagesArray() {
		try {
			return getDataJSONObject().getString(MESSAGES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getCardsArray() {
		try {
			return getDataJSONObject().getString(CARDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getCardArray() {
		try {
			return getDataJSONObject().getString(CARD_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getMsgIdArray() {
		try {
			return getDataJSONObject().getString(MSG_ID__LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * delete message.
	 * @return a jsonarray object. if null,then return a new jsonarray object. never return null.
	 */
	public JSONArray getDeleteMessageArray(){
		JSONArray jsonArray;
		try {
			// Unlike the string getters, this prints nothing and never returns null; a missing
			// "delmsg" key or a non-array value gives a new empty JSONArray.
			jsonArray = getDataJSONObject().getJSONArray(DELETE_MESSAGE);
		} catch (JSONException e) {
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}
	
	public String getStoresArray() {
		try {
			return getDataJSONObject().getString(STORES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getResult() {
		try {
			return getDataJSONObject().getString(RESULT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
