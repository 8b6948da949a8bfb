package com.pellezo.card.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 应用共用的 HttpClient：http 与 https 的 socket 工厂来自系统默认设置，
 * https 按系统默认的信任库（javax.net.ssl.trustStore）校验证书和主机名。
 * 连接池线程安全，各个请求共用一个 client。
 */
public class CustomSSLSocketFactory {

	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;
	private static final int MAX_CONNECTIONS = 20;

	private static DefaultHttpClient sHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(
					SchemeRegistryFactory.createSystemDefault());
			manager.setMaxTotal(MAX_CONNECTIONS);
			manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			sHttpClient = new DefaultHttpClient(manager, params);
		}
		return sHttpClient;
	}
}
