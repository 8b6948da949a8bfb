/*
 * Sends one request through HttpProxy when constructed, then answers questions about the parsed
 * JSON reply. The constructor calls openHttp, which builds the URL and creates the HttpProxy,
 * whose own constructor performs the request. It then copies the proxy's JSONObject into
 * m_jsonObject, so the calling thread waits until the request ends or every attempt fails. The
 * getResponse* and getData* readers only look at m_jsonObject and give a fixed default unless
 * m_format is exactly "JSON" and the key is present.
 */
package com.pellezo.card.network;

import com.pellezo.card.finals.SysConstants;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.SystemUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求接口
 * 返回参数解析
 * 
 * */
public class HttpConnect {
	private static final String MESSAGE = "message";
	private static final String STATUS = "status";
	private static final String DATA = "data";
	private static final String TYPE = "type";
	private static final String TYPE_NAME = "typeName";
	private static final String TS = "ts";
	private HttpProxy m_httpProxy;
	private JSONObject m_jsonObject;
	private String m_format;
	/**
	 * Public and static, so one list is shared by every instance and is also edited by
	 * NetworkCenter.
	 */
	public static List<HttpConnect> s_httpConnect = new ArrayList<HttpConnect>();
	private static final String EQUAL_SIGN = "=";
	private static final String AND_SIGN = "&";
	private static final String QUESTION_MARK = "?";
	private static final String EMPTY = "";

	public HttpConnect(String url, HashMap<?, ?> content,
			String method, String format) {
		m_format = format;
		openHttp(url, content, method);
	}

	public void addHttpConnect(HttpConnect httpConnect){
		s_httpConnect.add(httpConnect);
	}

	public boolean removeHttpConnect(HttpConnect httpConnect){
		return s_httpConnect.remove(httpConnect);
	}

	public void openHttp(String url, HashMap<?, ?> content, String method) {
		boolean isNeedTimeOut = false;// 请求网络接口是否需要设置超时时间
		// Only these five endpoints, matched by exact string equality, set the flag that is passed
		// on to HttpProxy.
		if (SysConstants.REQUEST_LOGIN.equals(url)
				|| SysConstants.REQUEST_REQUIRE.equals(url)
				|| SysConstants.REQUEST_EXCHANGE.equals(url)
				|| SysConstants.REQUEST_COLLECTMY.equals(url)
				|| SysConstants.REQUEST_FCARDS.equals(url)) {
			isNeedTimeOut = true;
		}

		if ("GET".equals(method)) {
			// Only for "GET" are the parameters appended to the URL; the same map still goes to
			// HttpProxy, which also posts it as a form body. Example: url "x" with {a=1} becomes
			// "x?&a=1", because encodeUrl puts "&" before every pair.
			url += QUESTION_MARK + encodeUrl(content);
		}
		m_httpProxy = new HttpProxy(url, content, isNeedTimeOut);

		// Must run after the proxy exists, since it copies the reply the proxy already fetched
		// rather than sending a new request.
		setRequestJSON();
		if (!BuildConfig.ENVIRONMENT) {
			String urlInfo = "url = " + url + "\n";
			SystemUtil.printlnInfo(urlInfo + "获取网络数据：" + m_jsonObject.toString());
		}
	}

	/**
	 * 拼接GET请求参数，每个参数前都带有"&"
	 * 
	 * @param parameters
	 * @return
	 */
	public static String encodeUrl(HashMap<?, ?> parameters) {
		// A null map gives "", so a GET URL then ends in a bare "?".
		if (parameters == null) {
			return EMPTY;
		}
		StringBuilder sb = new StringBuilder();
		Iterator iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			// Keys and values pass through URLEncoder.encode, so {q="a b"} gives "&q=a+b"; pair
			// order follows the HashMap's iteration order.
			sb.append(AND_SIGN);
			sb.append(URLEncoder.encode(key.toString()) + EQUAL_SIGN + URLEncoder.encode(val.toString()));
		}
		return sb.toString();
	}

	public String getError() {
		return m_httpProxy.Error();
	}

	/**
	 * Re-reads the proxy's stored reply, so repeated calls return the same object without using
	 * the network.
	 */
	public void setRequestJSON() {
		m_jsonObject = m_httpProxy.RequestJSON();
	}

	public JSONObject requestJSON() {
		return m_jsonObject;
	}

	public String requestXML() {
		return m_httpProxy.RequestXML();
	}

	public String getResponseBody() {
		return m_httpProxy.getResponseBody();
	}

	public int getStatusCode() {
		return m_httpProxy.getStatusCode();
	}

	public String getMessage() {
		String result = "no message";
		// The key must exist and not be JSON null; otherwise "no message" is returned. When no
		// body came back, HttpProxy's fallback object carries its error text here.
		if ("JSON".equals(m_format)
				&& (m_jsonObject.has(MESSAGE) && !m_jsonObject.isNull(MESSAGE))) {
			result = m_jsonObject.optString(MESSAGE);
		}
		return result;
	}

	public String getResponseStatus() {
		try {
			// A request that got no body yields "-101010" from HttpProxy's fallback object; a
			// JSONException is printed and gives "no status".
			if ("JSON".equals(m_format) && m_jsonObject.has(STATUS)) {
				return m_jsonObject.getString(STATUS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "no status";
	}

	public String getResponseType() {
		try {
			// The type, typeName and ts readers share the default "0" for a missing key, another
			// format or a JSONException.
			if ("JSON".equals(m_format) && m_jsonObject.has(TYPE)) {
				return m_jsonObject.getString(TYPE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "0";
	}

	public String getResponseTypeName() {
		try {
			if ("JSON".equals(m_format) && m_jsonObject.has(TYPE_NAME)) {
				return m_jsonObject.getString(TYPE_NAME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "0";
	}

	public String getResponseTs() {
		try {
			if ("JSON".equals(m_format) && m_jsonObject.has(TS)) {
				return m_jsonObject.getString(TS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public String getResponseData() {
		try {
			if ("JSON".equals(m_format) && m_jsonObject.has(DATA)) {
				return m_jsonObject.getString(DATA);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing key or a non-"JSON" format gives an empty string, not null.
		return "";
	}

	/**
	 * if a object,then use it
	 * 
	 * @return
	 */
	public JSONObject getDataJSONObject() {
		// A new empty JSONObject comes back when data is missing or JSON null. optJSONObject,
		// however, gives null when data holds another type, such as an array, so this method can
		// still return null.
		return ("JSON".equals(m_format) &&
				(m_jsonObject.has(DATA)) && !m_jsonObject.isNull(DATA)) ?
				m_jsonObject.optJSONObject(DATA) :
				new JSONObject();
	}

	/**
	 * 返回 json节点data中的数组
	 * 
	 * @return if a array,then use it
	 */
	public JSONArray getDataJSONArray() {
		// Returns null when data is missing or JSON null, and also through optJSONArray when data
		// is not an array.
		return ("JSON".equals(m_format) &&
				(m_jsonObject.has(DATA)) && !m_jsonObject.isNull(DATA)) ?
				m_jsonObject.optJSONArray(DATA) :
				null;
	}
}
