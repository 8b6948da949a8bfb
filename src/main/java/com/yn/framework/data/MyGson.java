package com.yn.framework.data;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson with the framework's method names: toJSON writes an object, fromJson reads one back by class
 * or by generic type.
 */
public class MyGson {

    private final Gson mGson = new Gson();

    public <T> T fromJson(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public String toJSON(Object object) {
        return mGson.toJson(object);
    }
}
