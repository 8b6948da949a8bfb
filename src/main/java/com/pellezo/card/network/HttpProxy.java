/*
 * Posts a form-encoded request to one URL and turns the reply into a JSONObject, all inside the
 * constructor. setRequestJSON builds the form with getForm, getHttpContent posts and parses it,
 * and executeHttpRequest makes up to three attempts. After construction the getters only read
 * stored fields. m_content holds the raw body or null, m_error the last error text, and
 * m_statusCode the last HTTP status.
 */
package com.pellezo.card.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.http.BasePellezoApi;
import com.pellezo.card.http.JwHttpClient;
import com.pellezo.card.tool.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问处理
 * */
public class HttpProxy {
	
	private String m_url;
	private HashMap<?, ?> m_params;
	private String m_content;
	private String m_error;
	/**
	 * Stays 0 when no attempt got a response, because it is set only after execute returns.
	 */
	private int m_statusCode;
	private JSONObject m_requestJSON;
	private boolean m_isNeedTimeout;
	private byte[] m_buf = new byte[1024];
	private static final String UTF_8 = "UTF-8";
	private static final String USER_AGENT = "PelleZoBizCard/";
	private JwApplication mJwApplication;
	/**
	 * Kept per instance; getForm reads it from preferences only while it is empty, so an empty
	 * stored token is read again on each call.
	 */
	private String mToken;
	private SharedPreferences mSharedPreferences;

	public HttpProxy(String url, HashMap<?, ?> params,
			boolean isNeedTimeout) {
		m_url = url;
		m_params = params;
		m_isNeedTimeout = isNeedTimeout;
		setRequestJSON();
	}
	
	public String RequestXML() {
		return "";
	}

	public String Error() {
		DebugLog.logd("m_error:"+m_error);
		return m_error;
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public JSONObject RequestJSON() {
		return m_requestJSON;
	}

	public void setRequestJSON() {
		m_requestJSON = getHttpContent(getForm(m_params), m_url);
	}
	/**
	 * 获取参数 及token
	 * @param params
	 * @return
	 * */
	public List<NameValuePair> getForm(HashMap<?, ?> params) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		 if(TextUtils.isEmpty(mToken)){
		 mSharedPreferences = JwApplication.mContext.getSharedPreferences("jingweisetting", Context.MODE_PRIVATE);
		 mToken = mSharedPreferences.getString("token", "");
		  }
		 // The token pair always comes first, even when empty, ahead of the caller's pairs.
		 formParams.add(new BasicNameValuePair("token",mToken));
		 Iterator  iter = params.entrySet().iterator();
		 while(iter.hasNext()){
		 Map.Entry entry=(Map.Entry)iter.next();
		 Object key = entry.getKey();
		 Object val = entry.getValue();
		 DebugLog.logi("key="+key.toString());
		// A null value still sends its key, with a null value in the pair.
		if(val==null){
			DebugLog.logi("val=null");
			formParams.add(new BasicNameValuePair(key.toString(),null));
			continue;
		}
		DebugLog.logi("val="+val.toString());
		 formParams.add(new BasicNameValuePair(key.toString(),val.toString()));
		 }
		// Device fields from BasePellezoApi.createMobileInfo go last, after the caller's pairs.
		formParams.addAll(BasePellezoApi.createMobileInfo());
		return formParams;
	}

	public String getResponseBody() {
		return m_content;
	}

	public JSONObject getHttpContent(List<NameValuePair> formParams,
			String server) {
		UrlEncodedFormEntity entity=null;
		JSONObject josn = new JSONObject();

		try {
			// The pairs are encoded as UTF-8 into the POST body, even when the caller already
			// added them to the URL's query string.
			entity = new UrlEncodedFormEntity(formParams, UTF_8);
			HttpPost httpPost = new HttpPost(server);
			DebugLog.logd("PellezoClient", "sever:"+server);
			httpPost.setEntity(entity);
			m_content = executeHttpRequest(httpPost);
			DebugLog.logd("PellezoClient", "content: "+m_content);
			// A body that is not JSON throws JSONException here and sets m_error. Because
			// m_content is non-null, josn then stays the empty object created above.
			if(m_content!=null){
			josn = new JSONObject(m_content);
			}else{
				m_error = JwApplication.mContext.getString(R.string.error_json_format);
			}

		}  catch (UnsupportedEncodingException e) {
			m_error = JwApplication.mContext.getString(R.string.error_json_format);
		} catch (JSONException e) {
			m_error = JwApplication.mContext.getString(R.string.error_json_format);
		} catch (Exception e) {
			m_error = JwApplication.mContext.getString(R.string.networkfail);
		}
		// Built only when no body came back, giving {"status":"-101010","message":m_error}. After
		// three failed attempts the message is the error_json_format text. An exception before any
		// attempt, such as a bad URL, gives the networkfail text.
		if (m_content == null) {
			Map<String,String> map = new HashMap<String, String>(2);
			map.put("status", "-101010");
			map.put("message",m_error);
			josn = new JSONObject(map);
		}
		return josn;
	}

	
	private HttpClient getHttpClient() {
        return JwHttpClient.getHttpClient();
    }
	private String executeHttpRequest(HttpUriRequest request) {
		// The User-Agent is "PelleZoBizCard/" followed by the version from
		// JwApplication.getSystemInfo().
		request.setHeader("User-Agent", USER_AGENT + JwApplication.getSystemInfo().getVersion());
		int retryCount = 3;

		// 请求失败时重试，最多 retryCount 次
		for (int i = 0; i < retryCount; i++) {
			InputStream is = null;

			ByteArrayOutputStream content = null;

			try {
				HttpClient httpClient = getHttpClient();
				// Every attempt reuses the same request object with the client from
				// JwHttpClient.getHttpClient.
				HttpResponse response = httpClient.execute(request);
				StatusLine status = response.getStatusLine();
				m_statusCode = status.getStatusCode();
				// Any status is accepted: a body returned with 500 still ends the loop and becomes
				// m_content.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Exceptions and OutOfMemoryError are only logged, then the loop tries again.
				DebugLog.logd("http connect", e.getMessage());
			} catch (OutOfMemoryError e) {
				DebugLog.logd("http connect", "out of memory", e);
			}

			finally {
				// This abort runs only on the last attempt, so earlier attempts can still be retried.
				// After a successful return, EntityUtils.toString has already read the whole body into
				// a String, so the body is kept.
				if (request != null && i == retryCount - 1) {
					request.abort();
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
				
				if (content != null) {
					try {
						content.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		// Reached only after all three attempts failed; getHttpContent treats null as "no body".
		return null;
	}
}
