/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. A JSON object.
 */
package com.google.jwgson;

public class JsonObject extends JsonElement {
    public JsonObject() {
        super(new com.google.gson.JsonObject());
    }

    public void addProperty(String property, String value) {
        ((com.google.gson.JsonObject) mElement).addProperty(property, value);
    }
}
