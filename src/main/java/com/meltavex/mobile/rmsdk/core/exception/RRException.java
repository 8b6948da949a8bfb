package com.meltavex.mobile.rmsdk.core.exception;

/**
 * An error of the SDK or of the API: a code (negative for the client's own errors, e.g. -1 no network,
 * -2 no answer, -4 not logged in; the API's error_code otherwise), a message, and a text for the user.
 */
public class RRException extends Exception {

    private final int mErrorCode;
    private final String mErrorDescription;

    public RRException(String message) {
        this(0, message, null);
    }

    public RRException(int errorCode, String message, String errorDescription) {
        super(message);
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "RRException[" + mErrorCode + "] " + getMessage()
                + (mErrorDescription == null || mErrorDescription.length() == 0 ? "" : " (" + mErrorDescription + ")");
    }
}
