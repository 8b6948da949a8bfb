/*
 * Small replacement of "jwgson", a renamed copy of Gson that is not served: it hands on to
 * com.google.code.gson (com.google.gson), which does the work. Decides which fields and classes are left out.
 */
package com.google.jwgson;

public interface ExclusionStrategy {
    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
}
