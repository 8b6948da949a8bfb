package com.pellezo.card;

import android.app.Activity;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.LoginMode;

/**
 * "Continue without an account" on the login screen: the device enters the app as a tourist, in
 * the trial login mode (loginMode "5") with its limits, under the placeholder user id until
 * TryGetTouristUserId has a trial account from the server.
 */
public class TryForTourist {
	private static TryForTourist sInstance;

	private Activity mActivity;

	public static synchronized TryForTourist getInstance() {
		if (sInstance == null) {
			sInstance = new TryForTourist();
		}
		return sInstance;
	}

	/**
	 * The screen the tourist leaves; it is closed when the main screen opens.
	 */
	public void initContext(Activity activity) {
		mActivity = activity;
	}

	public void doTouristLogin() {
		if (mActivity == null) {
			return;
		}
		PreferenceWrapper.put("loginMode", LoginMode.TRIAL);
		// A tourist who already has a trial account keeps it.
		String touristId = PreferenceWrapper.get("touristsModeUserID", "0");
		PreferenceWrapper.put("userID", "0".equals(touristId) ? TryGetTouristUserId.NO_USER_ID : touristId);
		PreferenceWrapper.put("login", "1");
		PreferenceWrapper.commit();
		if ("0".equals(touristId)) {
			TryGetTouristUserId.getInstance().getNetUserId();
		}
		NavigatTabActivity.startActivityAndClosePre(mActivity, null);
		mActivity.finish();
		mActivity = null;
	}
}
