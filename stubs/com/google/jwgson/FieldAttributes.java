/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. The field an exclusion strategy is asked about.
 */
package com.google.jwgson;

public class FieldAttributes {
    private final com.google.gson.FieldAttributes mAttributes;

    FieldAttributes(com.google.gson.FieldAttributes attributes) {
        mAttributes = attributes;
    }

    public String getName() {
        return mAttributes.getName();
    }
}
