/*
 * Replacement of the Tencent instant-messaging client (not served): one element of a message.
 */
package com.tencent.imsdk;

public class TIMElem {
    public TIMElemType getType() {
        return TIMElemType.Invalid;
    }
}
