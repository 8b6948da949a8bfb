package com.pellezo.card.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * https 连接的 socket 工厂：TLS 用系统默认的 SSLSocketFactory（证书按系统默认的信任库，
 * 即 javax.net.ssl.trustStore 校验），再校验证书与主机名是否相符。
 * getHttpClient() 给出应用共用的 HttpClient（线程安全的连接池）。
 * Android 运行库（及 Robolectric 的 android-all）自带的旧 org.apache.http.conn.ssl.SSLSocketFactory
 * 会顶替 httpclient 中的同名类，它不是 SchemeSocketFactory，所以 https 由本类负责。
 */
public class CustomSSLSocketFactory implements SchemeLayeredSocketFactory {

	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;
	private static final int MAX_CONNECTIONS = 20;

	private static DefaultHttpClient sHttpClient;

	private final SSLSocketFactory mSocketFactory;
	private final HostnameVerifier mHostnameVerifier = new DefaultHostnameVerifier();

	private CustomSSLSocketFactory(SSLSocketFactory socketFactory) {
		mSocketFactory = socketFactory;
	}

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			registry.register(new Scheme("https", 443,
					new CustomSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault())));
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
			manager.setMaxTotal(MAX_CONNECTIONS);
			manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			sHttpClient = new DefaultHttpClient(manager, params);
		}
		return sHttpClient;
	}

	@Override
	public Socket createSocket(HttpParams params) {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpParams params) throws IOException {
		Socket plain = socket != null ? socket : createSocket(params);
		if (localAddress != null) {
			plain.bind(localAddress);
		}
		plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		try {
			plain.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			plain.close();
			throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
		}
		String host = remoteAddress instanceof HttpInetSocketAddress
				? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName()
				: remoteAddress.getHostName();
		return createLayeredSocket(plain, host, remoteAddress.getPort(), params);
	}

	@Override
	public boolean isSecure(Socket socket) {
		return socket instanceof SSLSocket;
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) mSocketFactory.createSocket(socket, target, port, true);
		sslSocket.startHandshake();
		if (!mHostnameVerifier.verify(target, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("The certificate does not match " + target);
		}
		return sslSocket;
	}
}
