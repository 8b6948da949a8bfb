/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. Turns objects into JSON and back.
 */
package com.google.jwgson;

import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson mGson;

    public Gson() {
        this(new com.google.gson.Gson());
    }

    Gson(com.google.gson.Gson gson) {
        mGson = gson;
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return mGson.fromJson(json, typeOfT);
    }
}
