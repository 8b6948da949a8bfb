package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;

/**
 * Finds the application's resources by name, as the SDK ships no R of its own.
 */
public class ResourcesUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
