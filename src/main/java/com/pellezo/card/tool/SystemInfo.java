package com.pellezo.card.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app version and the device facts sent with feedback. JwApplication keeps one instance,
 * made with the application context.
 */
public class SystemInfo {

	private final Context mContext;

	public SystemInfo(Context context) {
		mContext = context;
	}

	/**
	 * The installed versionName, or "" when the package cannot be read.
	 */
	public String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOs() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
