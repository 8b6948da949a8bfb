package com.yn.framework.system;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own (utilities, DAOs,
 * static preferences). The Application sets it first thing in onCreate through init.
 */
public class ContextManager {

    private static Context sContext;

    /**
     * Keeps the application context, so no Activity is held here.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sContext.getString(resId, formatArgs);
    }
}
