/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. The context a serializer is called in.
 */
package com.google.jwgson;

public class JsonSerializationContext {
    JsonSerializationContext() {
    }
}
