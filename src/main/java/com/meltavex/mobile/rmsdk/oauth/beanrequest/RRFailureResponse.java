package com.meltavex.mobile.rmsdk.oauth.beanrequest;

/**
 * An error answer of the API: {"error_code": n, "error_msg": "..."}.
 */
public class RRFailureResponse {

    private final int mErrorCode;
    private final String mErrorMessage;

    public RRFailureResponse(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "error_code=" + mErrorCode + ", error_msg=" + mErrorMessage;
    }
}
