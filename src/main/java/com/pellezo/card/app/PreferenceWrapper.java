package com.pellezo.card.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用设置，保存在 "jingweisetting" 文件中（HttpProxy、CacheHttpProxy、DaoBase 直接读同一文件）。
 * put/remove 写入一个共用的 Editor，commit() 之后才写入文件，get 也才读得到。
 * 带 userId 的方法按用户保存，键为 userId + "_" + key（DaoBase 按 "_timestamp" 清除的就是这种键）。
 */
public class PreferenceWrapper {

    private static final String PREFERENCE_NAME = "jingweisetting";

    private static SharedPreferences sEditorOwner;
    private static SharedPreferences.Editor sEditor;
    private static final List<SharedPreferences.OnSharedPreferenceChangeListener> sListeners =
            new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

    private static SharedPreferences getPreferences() {
        return JwApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = getPreferences();
        if (sEditor == null || sEditorOwner != preferences) {
            sEditorOwner = preferences;
            sEditor = preferences.edit();
        }
        return sEditor;
    }

    private static String userKey(String userId, String key) {
        return userId + "_" + key;
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String get(String userId, String key, String defValue) {
        return get(userKey(userId, key), defValue);
    }

    public static boolean get(String userId, String key, boolean defValue) {
        return get(userKey(userId, key), defValue);
    }

    public static int get(String userId, String key, int defValue) {
        return get(userKey(userId, key), defValue);
    }

    public static long get(String userId, String key, long defValue) {
        return get(userKey(userId, key), defValue);
    }

    public static void put(String key, String value) {
        getEditor().putString(key, value);
    }

    public static void put(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    public static void put(String key, int value) {
        getEditor().putInt(key, value);
    }

    public static void put(String key, long value) {
        getEditor().putLong(key, value);
    }

    public static void put(String userId, String key, String value) {
        put(userKey(userId, key), value);
    }

    public static void put(String userId, String key, boolean value) {
        put(userKey(userId, key), value);
    }

    public static void put(String userId, String key, int value) {
        put(userKey(userId, key), value);
    }

    public static void put(String userId, String key, long value) {
        put(userKey(userId, key), value);
    }

    public static void remove(String key) {
        getEditor().remove(key);
    }

    public static void remove(String userId, String key) {
        remove(userKey(userId, key));
    }

    /**
     * 写入之前 put/remove 的所有修改
     */
    public static boolean commit() {
        return getEditor().commit();
    }

    /**
     * 当前用户的 id，未登录时为 "0"
     */
    public static String getUserId() {
        return get("userID", "0");
    }

    /**
     * SharedPreferences 只弱引用监听器，这里保留强引用，监听器一直有效
     */
    public static synchronized void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sListeners.add(listener);
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }
}
