/*
 * A plain data holder that pairs a key, position and layout id with a value of any type.
 */
package com.yn.framework.view;

public class Title<T> {
    public String key = "";

    public int position;

    public int layoutId;

    public T t;
}
