/*
 * Replacement of the Tencent instant-messaging client (not served): kinds of message elements. The
 * replacement carries text only.
 */
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text
}
