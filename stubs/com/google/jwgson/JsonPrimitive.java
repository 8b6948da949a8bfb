/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. A string, number or boolean.
 */
package com.google.jwgson;

public class JsonPrimitive extends JsonElement {
    public JsonPrimitive(String value) {
        super(new com.google.gson.JsonPrimitive(value));
    }
}
