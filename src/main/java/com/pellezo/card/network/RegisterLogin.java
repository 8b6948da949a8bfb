/*
 * Wraps one HttpConnect, built from a URL, request data, a request type and an auth string, and
 * passes every request, status and response call straight to it. The typed getters each read one
 * string field from whatever object getDataJSONObject returns. When that lookup throws
 * JSONException they fall back to a default. addHttpConnect and removeHttpConnect work on the
 * static list shared through HttpConnect, not on this instance's own connection.
 */
package com.pellezo.card.network;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLogin
{
/**
 * Keys looked up in the response data object. Each getter below reads exactly one of them.
 */
private static final String USER_ID = "userId";
private static final String COUNTRY_CODE = "countryCode";
private static final String USER_TOKEN = "token";
private static final String VERSION = "version";
private static final String DESC = "description";
private static final String URL = "url";
private static final String TYPE = "type";
private static final String FoceUpdate = "forceUpdate";
	/**
	 * The only connection this wrapper talks to. It is created once in the constructor and never
	 * replaced.
	 */
	private HttpConnect    m_httpConnect;
	
	public RegisterLogin(final String RequestURL, final HashMap<?,?> RequestData,final String RequestType, final String AuthStr)
	{
		m_httpConnect = new HttpConnect(RequestURL,RequestData,RequestType,AuthStr);
	}
	
	/**
	 * Adds to the static HttpConnect.s_httpConnect collection, so the change is seen by every
	 * RegisterLogin and HttpConnect user, not just this one.
	 */
	public void addHttpConnect(final HttpConnect httpconnect)
	{
		HttpConnect.s_httpConnect.add(httpconnect);
	}
	
	/**
	 * Returns the collection's remove result, which is true only when the connection was present.
	 */
	public boolean removeHttpConnect(final HttpConnect httpconnect)
	{
		return HttpConnect.s_httpConnect.remove(httpconnect);
	}
	
	public String getError()
	{
		return m_httpConnect.getError();
	}
	
	public void setRequestJSON()
	{
		m_httpConnect.setRequestJSON();
	}
	
	public JSONObject requestJSON()
	{
		return m_httpConnect.requestJSON();
	}
	
	public String requestXML()
	{
		return m_httpConnect.requestXML();
	}
	
	public String getResponseBody()
	{
		return m_httpConnect.getResponseBody();
	}
	
	public int getStatusCode()
	{
		return m_httpConnect.getStatusCode();
	}
	
	public String getMessage()
	{
		return m_httpConnect.getMessage();
	}
	
	public String getResponseStatus(){
		return m_httpConnect.getResponseStatus();
	}
	
	public JSONObject getDataJSONObject(){
		return m_httpConnect.getDataJSONObject();
	}
	
	public JSONArray getDataJSONArray(){
		return m_httpConnect.getDataJSONArray();
	}
	
	/**
	 * Only JSONException is caught, so getDataJSONObject must return a non-null object. A missing
	 * key logs the trace and yields "".
	 */
	public String getUserID(){
		try {
			return getDataJSONObject().getString(USER_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getCountryCode(){
		try {
			return getDataJSONObject().getString(COUNTRY_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}	
	
	public String getUserToken(){
		try {
			return getDataJSONObject().getString(USER_TOKEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getVersionNum(){
		try {
			return getDataJSONObject().getString(VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public String getVersionDesc(){
		try {
			return getDataJSONObject().getString(DESC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getVersionUrl(){
		try {
			return getDataJSONObject().getString(URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Unlike the other getters, a failed lookup here yields "0" rather than "", and
	 * getVersionForceUpdate does the same.
	 */
	public String getVersionType(){
		try {
			return getDataJSONObject().getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	public String getVersionForceUpdate(){
		try {
			return getDataJSONObject().getString(FoceUpdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	
}
