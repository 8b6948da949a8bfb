package com.pellezo.card.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import com.pellezo.card.network.CustomSSLSocketFactory;
import com.pellezo.card.tool.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.util.EntityUtils;

/**
 * 应用的 HTTP 客户端：各个请求共用 CustomSSLSocketFactory 的 client，
 * 网络变化时按系统当前的代理设置它的代理。
 */
public class JwHttpClient {

	private static final String TAG = "JwHttpClient";

	public static HttpClient getHttpClient() {
		return CustomSSLSocketFactory.getHttpClient();
	}

	/**
	 * 按当前网络的代理设置共用 client 的代理，没有代理时直连
	 */
	public static void updateProxySettings(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ProxyInfo proxy = manager == null ? null : manager.getDefaultProxy();
		HttpHost host = null;
		if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
			host = new HttpHost(proxy.getHost(), proxy.getPort());
		}
		DebugLog.logd(TAG, "proxy: " + host);
		ConnRouteParams.setDefaultProxy(getHttpClient().getParams(), host);
	}

	/**
	 * GET url（params 可为 null，否则附加为查询参数），把回答写入 cachePath。
	 * 只有状态 200 且写完文件时返回 true；失败时不留下不完整的文件。
	 */
	public static boolean executeHttpGetCache(String url, List<NameValuePair> params,
			String cachePath) throws IOException {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		HttpGet get = new HttpGet(url);
		File cacheFile = new File(cachePath);
		try {
			HttpResponse response = getHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				return false;
			}
			File parent = cacheFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(cacheFile);
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			cacheFile.delete();
			throw e;
		} finally {
			get.releaseConnection();
		}
	}
}
