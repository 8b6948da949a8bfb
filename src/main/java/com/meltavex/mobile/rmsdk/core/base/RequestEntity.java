package com.meltavex.mobile.rmsdk.core.base;

import android.os.Bundle;

/**
 * What a request sends: its parameters as strings and the content type they are sent in.
 */
public class RequestEntity {

    private Bundle mBasicParams;
    private final String mContentType;

    public RequestEntity(Bundle basicParams, String contentType) {
        mBasicParams = basicParams;
        mContentType = contentType;
    }

    public Bundle getBasicParams() {
        return mBasicParams;
    }

    public void setBasicParams(Bundle basicParams) {
        mBasicParams = basicParams;
    }

    public String getContentType() {
        return mContentType;
    }
}
