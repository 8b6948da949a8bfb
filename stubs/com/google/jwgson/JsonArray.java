/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. A JSON array.
 */
package com.google.jwgson;

public class JsonArray extends JsonElement {
    public JsonArray() {
        super(new com.google.gson.JsonArray());
    }

    public void add(JsonElement value) {
        ((com.google.gson.JsonArray) mElement).add(value == null ? com.google.gson.JsonNull.INSTANCE : value.mElement);
    }
}
