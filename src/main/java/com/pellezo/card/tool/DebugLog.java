package com.pellezo.card.tool;

import android.util.Log;

import com.pellezo.card.BuildConfig;

/**
 * Log output through android.util.Log. Debug, verbose and info lines are written only in a debug
 * build (BuildConfig.DEBUG) or while DebugReceiver has switched test mode on; warnings and
 * errors are always written. Calls without a tag use TAG.
 */
public class DebugLog {

	public static final String TAG = "pellezo";

	private static boolean isDebug() {
		return BuildConfig.DEBUG || DebugReceiver.sm_test;
	}

	public static void logd(String msg) {
		logd(TAG, msg);
	}

	public static void logd(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logd(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void logv(String msg) {
		if (isDebug()) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void logi(String msg) {
		logi(TAG, msg);
	}

	public static void logi(String tag, String msg) {
		if (isDebug()) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void logw(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void loge(String msg) {
		loge(TAG, msg);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
