/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. A JSON value; it wraps one of Gson's.
 */
package com.google.jwgson;

public class JsonElement {
    final com.google.gson.JsonElement mElement;

    JsonElement(com.google.gson.JsonElement element) {
        mElement = element;
    }

    @Override
    public String toString() {
        return mElement.toString();
    }
}
