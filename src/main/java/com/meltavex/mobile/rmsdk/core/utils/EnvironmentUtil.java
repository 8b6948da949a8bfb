package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device and the application to the API in the client_info parameter.
 */
public class EnvironmentUtil {

    private static EnvironmentUtil mInstance;
    private final String mClientInfo;

    private EnvironmentUtil(Context context) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("model", Build.MODEL);
            info.put("os", "Android " + Build.VERSION.RELEASE);
            info.put("screen", metrics.widthPixels + "*" + metrics.heightPixels);
            info.put("version", versionName(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mClientInfo = info.toString();
    }

    public static synchronized EnvironmentUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EnvironmentUtil(context.getApplicationContext() == null ? context
                    : context.getApplicationContext());
        }
        return mInstance;
    }

    public String getClientInfo() {
        return mClientInfo;
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
