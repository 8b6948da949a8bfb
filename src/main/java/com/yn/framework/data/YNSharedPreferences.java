package com.yn.framework.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.yn.framework.system.ContextManager;

/**
 * String values in private SharedPreferences files of the application, one file per name.
 */
public class YNSharedPreferences {

    public static SharedPreferences getSharedPreferences(String file) {
        return ContextManager.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveInfo(String key, String value, String file) {
        getSharedPreferences(file).edit().putString(key, value).commit();
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public static String getInfo(String key, String file) {
        return getSharedPreferences(file).getString(key, "");
    }

    public static void clear(String file) {
        getSharedPreferences(file).edit().clear().commit();
    }
}
