package com.pellezo.card.util;

import android.app.Activity;

import com.pellezo.card.app.JwApplication;

import java.lang.ref.WeakReference;

/**
 * Which screen is in front, as JwApplication tracks it: its lifecycle callbacks keep the resumed
 * activity, and the screens report resume and pause.
 */
public class ActivityLifecycleUtil {

	/**
	 * The resumed activity, or null while none is resumed.
	 */
	public static Activity getCurrentActivity() {
		WeakReference<Activity> reference = JwApplication.getmActivityReference();
		return reference == null ? null : reference.get();
	}

	/**
	 * True while one of the app's screens is visible.
	 */
	public static boolean isForeground() {
		return JwApplication.isActivityVisible();
	}
}
