package com.pellezo.card.share;

import com.pellezo.card.app.PreferenceWrapper;
import com.weibo.net.scope.Oauth2AccessToken;

/**
 * Hands the outcome of a Weibo authorization (OauthActivity4Scope) to whoever waits for it: a
 * share that needs the token (WeiboShare) and a screen that only wants to know the result. The
 * token is stored for the user, so later shares need no new authorization while it is valid.
 */
public class WeiboAuth {

	/**
	 * Gets the token of a successful authorization, e.g. to post the share that asked for it.
	 */
	public interface WeiboAuthorListenr {
		void authorSendWeibo(Oauth2AccessToken token, String uid);
	}

	/**
	 * Gets whether the authorization succeeded.
	 */
	public interface WeiboAuthoResultListener {
		void onAuthoResult(boolean success);
	}

	private static WeiboAuth sInstance;

	private WeiboAuthorListenr mAuthorListener;
	private WeiboAuthoResultListener mResultListener;

	public static synchronized WeiboAuth getInstance() {
		if (sInstance == null) {
			sInstance = new WeiboAuth();
		}
		return sInstance;
	}

	/**
	 * The listeners of the next authorization; either may be null.
	 */
	public void setListener(WeiboAuthorListenr authorListener, WeiboAuthoResultListener resultListener) {
		mAuthorListener = authorListener;
		mResultListener = resultListener;
	}

	/**
	 * The user authorized the app on Weibo: the token and the Weibo user id are kept (for the
	 * signed-in user: "sina_token", "sina_token_valid", and "weiboUid") and handed on once.
	 */
	public void onAuthorized(Oauth2AccessToken token, String uid) {
		String userId = PreferenceWrapper.get("userID", "0");
		PreferenceWrapper.put(userId, "sina_token", token.getToken());
		PreferenceWrapper.put(userId, "sina_token_valid", token.getExpiresTime());
		PreferenceWrapper.put("weiboUid", uid);
		PreferenceWrapper.commit();
		WeiboAuthorListenr authorListener = mAuthorListener;
		WeiboAuthoResultListener resultListener = mResultListener;
		setListener(null, null);
		if (authorListener != null) {
			authorListener.authorSendWeibo(token, uid);
		}
		if (resultListener != null) {
			resultListener.onAuthoResult(true);
		}
	}

	/**
	 * The authorization was cancelled or failed.
	 */
	public void onAuthFailed() {
		WeiboAuthoResultListener resultListener = mResultListener;
		setListener(null, null);
		if (resultListener != null) {
			resultListener.onAuthoResult(false);
		}
	}
}
