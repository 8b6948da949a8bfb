package com.pellezo.card;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.LoginMode;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.tool.DebugLog;

/**
 * Gets a trial (tourist) account from the server ("client/active") and signs this device in with
 * it, in the trial login mode (loginMode "5", which the trial limits of the app check). Until the
 * server answers, a tourist works under the placeholder user id "000000000"; MessageService and
 * NetworkReceiver ask again once there is a network.
 */
public class TryGetTouristUserId {

	/** The user id a tourist has before the server gave one. */
	public static final String NO_USER_ID = "000000000";

	public interface TouristLoginListener {
		void onLoginSuccess();

		void onLoginFailed();

		/** After either of the two above. */
		void onLoginFinished();
	}

	private static TryGetTouristUserId sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TouristLoginListener mListener;
	private boolean mIsRequesting;

	/**
	 * The one getter of the app, so a retry reaches the listener set earlier.
	 */
	public static synchronized TryGetTouristUserId getInstance() {
		if (sInstance == null) {
			sInstance = new TryGetTouristUserId();
		}
		return sInstance;
	}

	/**
	 * The listener hears the outcome of the request under way and of later ones, on the main
	 * thread.
	 */
	public void setTLListener(TouristLoginListener listener) {
		mListener = listener;
	}

	/**
	 * Drops the listener; a request under way still signs in, silently.
	 */
	public void cancelCallBack() {
		mListener = null;
	}

	/**
	 * Asks the server for a trial account, once at a time. On success the account's id and token
	 * are stored as the signed-in user, in the trial mode.
	 */
	public synchronized void getNetUserId() {
		if (mIsRequesting) {
			return;
		}
		mIsRequesting = true;
		new Thread("tourist-user-id") {
			@Override
			public void run() {
				boolean success = false;
				try {
					PellezoResponse response = PellezoCardApi.activeClient();
					if (response != null && "0".equals(response.getStatus()) && response.getData() != null
							&& !TextUtils.isEmpty(response.getData().getUserId())) {
						saveTourist(response.getData().getUserId(), response.getData().getToken());
						success = true;
					}
				} catch (Exception e) {
					DebugLog.logd("tourist", "getNetUserId failed", e);
				}
				synchronized (TryGetTouristUserId.this) {
					mIsRequesting = false;
				}
				final boolean result = success;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TouristLoginListener listener = mListener;
						if (listener == null) {
							return;
						}
						if (result) {
							listener.onLoginSuccess();
						} else {
							listener.onLoginFailed();
						}
						listener.onLoginFinished();
					}
				});
			}
		}.start();
	}

	private static void saveTourist(String userId, String token) {
		PreferenceWrapper.put("loginMode", LoginMode.TRIAL);
		PreferenceWrapper.put("userID", userId);
		// Kept apart from userID, so the tourist's cards can be moved over when a real account
		// signs in later (MainActivity).
		PreferenceWrapper.put("touristsModeUserID", userId);
		PreferenceWrapper.put("token", token == null ? "" : token);
		PreferenceWrapper.put("login", "1");
		PreferenceWrapper.commit();
	}
}
