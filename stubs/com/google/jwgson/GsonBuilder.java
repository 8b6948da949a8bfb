/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. Builds a Gson with serializers and exclusion strategies.
 */
package com.google.jwgson;

import java.lang.reflect.Type;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder mBuilder = new com.google.gson.GsonBuilder();

    public <T> GsonBuilder registerTypeAdapter(Type type, final JsonSerializer<T> serializer) {
        mBuilder.registerTypeAdapter(type, new com.google.gson.JsonSerializer<T>() {
            @Override
            public com.google.gson.JsonElement serialize(T src, Type typeOfSrc,
                                                          com.google.gson.JsonSerializationContext context) {
                JsonElement element = serializer.serialize(src, typeOfSrc, new JsonSerializationContext());
                return element == null ? com.google.gson.JsonNull.INSTANCE : element.mElement;
            }
        });
        return this;
    }

    public GsonBuilder addSerializationExclusionStrategy(final ExclusionStrategy strategy) {
        mBuilder.addSerializationExclusionStrategy(new com.google.gson.ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                return strategy.shouldSkipField(new FieldAttributes(f));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return strategy.shouldSkipClass(clazz);
            }
        });
        return this;
    }

    public Gson create() {
        return new Gson(mBuilder.create());
    }
}
