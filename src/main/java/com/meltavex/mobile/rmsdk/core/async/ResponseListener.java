package com.meltavex.mobile.rmsdk.core.async;

import com.meltavex.mobile.rmsdk.core.exception.RRException;

/**
 * The outcome of a request sent through RMConnectCenter.request, on the main thread.
 */
public interface ResponseListener<T> {

    void onComplete(T result);

    void onRRException(RRException ex);
}
