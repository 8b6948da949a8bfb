/*
 * Small replacement of the xUtils HTTP helper (not served): the outcome of HttpUtils.send, on the main
 * thread. A failure is only logged unless onFailure is overridden.
 */
package com.lidroid.xutils.http.callback;

import android.util.Log;

import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public void onFailure(Exception error, String message) {
        Log.w("xUtils", message, error);
    }
}
