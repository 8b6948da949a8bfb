/*
 * Replacement of the Tencent instant-messaging client (not served): the outcome of login and logout.
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
