/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. What a serializer may hand nested values to.
 */
package com.google.jwgson;

import java.lang.reflect.Type;

public class JsonSerializationContext {
    private final com.google.gson.JsonSerializationContext mContext;

    JsonSerializationContext(com.google.gson.JsonSerializationContext context) {
        mContext = context;
    }

    public JsonElement serialize(Object src, Type typeOfSrc) {
        return new JsonElement(mContext.serialize(src, typeOfSrc));
    }
}
