/*
 * Stand-in for the QQ sign-in and sharing SDK (not served): the outcome of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
