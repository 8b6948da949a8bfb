/*
 * Posts form parameters to a server endpoint and streams the response body into a file supplied by
 * the caller, decoding it first when the response is gzip or deflate encoded. obtainCacheFile
 * drives the flow. getForm builds the form with a token from shared preferences ahead of the
 * caller's parameters, getHttpContent wraps that form in a UTF-8 POST to the server base plus the
 * stored path, and executeHttpRequest writes the body out. Results stay in instance fields: the
 * status code, an error message and the cached file, which later calls reuse.
 */
package com.pellezo.card.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParamBean;

public class CacheHttpProxy {

	/**
	 * Sent as the User-Agent header on every request made by executeHttpRequest.
	 */
	public static final String USER_AGENT = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0";

	private HashMap<?, ?> m_params;
	private String m_url;
	private String m_content;
	/**
	 * Copy buffer reused for every read of the response body within this instance; each read moves
	 * at most 1024 bytes.
	 */
	private byte[] m_buf = new byte[1024];
	/**
	 * Set only when executeHttpRequest catches a network or I/O failure; it stays null after a
	 * success.
	 */
	private String m_error;
	private static final String UTF_8 = "UTF-8";
	/**
	 * Memoized result of obtainCacheFile. It stays null after a failed request, so the next call
	 * tries again.
	 */
	private File cacheFile;
	private int m_statusCode;
	private boolean m_isNeedTimeout;
	private static final int TIMEOUT = 30 * 1000;
	private String mToken;
	private SharedPreferences mSharedPreferences;
	/**
	 * Destination for the response body. It is opened for overwrite, so each request replaces
	 * whatever the file held before.
	 */
	private File jsonCacheFile;

	public CacheHttpProxy(String url, HashMap<?, ?> params,
			boolean isNeedTimeout, File cacheFile) {
		m_url = url;
		m_params = params;
		m_isNeedTimeout = isNeedTimeout;
		jsonCacheFile = cacheFile;
	}

	public String RequestXML() {

		return "";
	}

	public String Error() {
		DebugLog.logd("m_error:" + m_error);
		return m_error;
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	/**
	 * On success the request runs once per instance, and later calls return the stored file
	 * without contacting the server. A null result leaves the field empty, so the next call
	 * retries.
	 */
	public File obtainCacheFile() {

		if (null == cacheFile) {
			cacheFile = this.getHttpContent(this.getForm(m_params), m_url);
		}
		return cacheFile;
	}

	/**
	 * Builds the POST form with the token first, then one pair per map entry in the map's
	 * iteration order. The token is loaded from the "jingweisetting" preferences only while the
	 * field is empty, so an empty stored token is re-read on every call. Keys are converted with
	 * toString, so a null key throws; a null value becomes a pair with a null value.
	 */
	public List<NameValuePair> getForm(HashMap<?, ?> list) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (TextUtils.isEmpty(mToken)) {// 如果为空，初始化token
			mSharedPreferences = JwApplication.mContext.getSharedPreferences(
					"jingweisetting", Context.MODE_PRIVATE);
			mToken = mSharedPreferences.getString("token", "");
		}
		// 通过SharedPreferences获取token
		formparams.add(new BasicNameValuePair("token", mToken));

		Iterator<?> iter = list.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			DebugLog.logi("key=" + key.toString());
			if (val == null) {
				DebugLog.logi("val=null");
				formparams.add(new BasicNameValuePair(key.toString(), null));
			} else {
				DebugLog.logi("val=" + val.toString());
				formparams.add(new BasicNameValuePair(key.toString(), val
						.toString()));
			}
		}
		return formparams;
	}

	public String getResponseBody() {
		return this.m_content;
	}

	/**
	 *
	 * @param formparams
	 * @param methodName
	 * @return 缓存文件，失败时为null
	 */
	public File getHttpContent(List<NameValuePair> formparams, String methodName) {
		// Returns null both when the form cannot be encoded and when executeHttpRequest fails.
		// methodName is appended directly to the server base, so it must carry any separator it
		// needs, for example "card/list" after a base that ends in a slash.
		File tmpCacheFile = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					UTF_8);
			HttpPost httpPost = new HttpPost(
					SysConstants.SERVER
							+ methodName);

			DebugLog.logd("sever:"
					+ SysConstants.SERVER + methodName);
			httpPost.setEntity(entity); // 设置POST主体
			tmpCacheFile = executeHttpRequest(httpPost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tmpCacheFile;
	}

	/**
	 * 执行Http请求
	 */
	private File executeHttpRequest(HttpUriRequest httpUriRequest) {
		HttpResponse httpResponse = null;

		StatusLine stsLine;
		File file = null;
		InputStream ins = null;
		BufferedOutputStream bos = null;
		try {
			HttpClient httpClient;
			httpClient = CustomSSLSocketFactory.getHttpClient();

			if (m_isNeedTimeout) {
			}
			HttpProtocolParamBean httpParametersTmp = new HttpProtocolParamBean(
					httpClient.getParams());
			// Turns off Expect: 100-continue, so the form body goes out with the headers instead
			// of waiting for an interim reply from the server.
			httpParametersTmp.setUseExpectContinue(false);
			// 头信息
			httpUriRequest.setHeader("User-Agent", USER_AGENT);
			httpUriRequest.setHeader("Accept-Encoding", "gzip,deflate");

			httpUriRequest
					.setHeader(
							"Accept",
							"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpResponse = httpClient.execute(httpUriRequest);
			stsLine = httpResponse.getStatusLine();
			// Recorded before the body is read, so getStatusCode reflects the server's reply even
			// when copying the body fails later. A non-2xx body is still written and returned as
			// the file.
			this.m_statusCode = stsLine.getStatusCode();
			HttpEntity resEntity = httpResponse.getEntity();
			InputStream inputStream = resEntity.getContent();
			ins = inputStream;
			FileOutputStream fileOutputStream = new FileOutputStream(
					jsonCacheFile);
			bos = new BufferedOutputStream(
					fileOutputStream);
			// A Content-Encoding that contains gzip or deflate, in any letter case, is unwrapped.
			Header contentEncoding = httpResponse
					.getFirstHeader("Content-Encoding");
			// 解压方式
			if (contentEncoding != null
					&& contentEncoding.getValue().toLowerCase(Locale.getDefault())
							.indexOf("gzip") > -1) {
				DebugLog.logd("use gzip");
				inputStream = new GZIPInputStream(inputStream);
			} else if (contentEncoding != null
					&& contentEncoding.getValue().toLowerCase(Locale.getDefault())
							.indexOf("deflate") > -1) {
				inputStream = new InflaterInputStream(inputStream);
			}
			// Buffers the decoded stream, so closing it in the finally block also closes the
			// decoder and the entity stream beneath it.
			ins = new BufferedInputStream(inputStream);
			int length = 0;
			// Copies until end of stream; a 2500-byte body takes three reads of 1024, 1024 and 452
			// bytes.
			while ((length = ins.read(m_buf)) != -1) {
				fileOutputStream.write(m_buf, 0, length);
			}
			// Assigned only after the whole body has been copied, so any exception during the
			// transfer makes the method return null with m_error set.
			file = jsonCacheFile;
		} catch (SocketTimeoutException e) {
			m_error = "message is net fail";
		} catch (java.net.UnknownHostException e) {
			m_error = "message is net fail";
		} catch (IOException e) {
			m_error = "message is net fail";
		} finally {
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// 关闭输出流，同时关闭底层的文件流
			if (null != bos) {
				// Closing the buffered wrapper also closes the file stream. An error here is only
				// printed and does not change the returned file.
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (file == null) {
			DebugLog.logw("m_error=" +m_error);
		}
		return file;
	}
}
