package com.yn.framework.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Lenient view of a JSON text: an object, or an array walked with next(). Text that is empty or not
 * JSON reads as an empty object. Missing values read as "" or 0, never as null.
 * On an array the getters read the element next() stopped at (the first one before any next()).
 */
public class JSON {

    private JSONObject mObject;
    private JSONArray mArray;
    private int mIndex = -1;

    public JSON() {
        mObject = new JSONObject();
    }

    public JSON(String json) {
        Object value = parse(json);
        if (value instanceof JSONArray) {
            mArray = (JSONArray) value;
        } else {
            mObject = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        }
    }

    /**
     * An object with keys[i] mapped to values[i].
     */
    public JSON(String[] keys, String[] values) {
        this();
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public static boolean isGoodJson(String json) {
        return parse(json) != null;
    }

    private static Object parse(String json) {
        if (json == null) {
            return null;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            } else if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException e) {
            // not JSON
        }
        return null;
    }

    /**
     * Moves to the next element of an array; false once there is none, and always false for an
     * object.
     */
    public boolean next() {
        if (mArray == null || mIndex + 1 >= mArray.length()) {
            return false;
        }
        mIndex++;
        return true;
    }

    /**
     * The object the getters read: the current array element, or the object itself. Null when an
     * array element is not an object.
     */
    public JSONObject getJSONObject() {
        if (mArray == null) {
            return mObject;
        }
        return mArray.optJSONObject(mIndex < 0 ? 0 : mIndex);
    }

    public String getString(String key) {
        JSONObject object = getJSONObject();
        return object == null ? "" : toText(object.opt(key));
    }

    /**
     * Reads a dotted path, e.g. "data.rcode"; each step may be an object or a JSON text of one.
     */
    public String getStrings(String path) {
        Object value = getJSONObject();
        for (String key : path.split("\\.")) {
            if (value instanceof String) {
                value = parse((String) value);
            }
            if (!(value instanceof JSONObject)) {
                return "";
            }
            value = ((JSONObject) value).opt(key);
        }
        return toText(value);
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for a JSON true, "true" or "1".
     */
    public boolean getItemBoolean(String key) {
        String value = getString(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public void put(String key, String value) {
        JSONObject object = getJSONObject();
        if (object != null) {
            try {
                object.put(key, value);
            } catch (JSONException e) {
                // a null key is not stored
            }
        }
    }

    /**
     * Appends each key of the object and its value as text.
     */
    public void toKeyAndValue(List<String> keys, List<String> values) {
        JSONObject object = getJSONObject();
        if (object == null) {
            return;
        }
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
            values.add(toText(object.opt(key)));
        }
    }

    private static String toText(Object value) {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    @Override
    public String toString() {
        return mArray != null ? mArray.toString() : mObject.toString();
    }
}
