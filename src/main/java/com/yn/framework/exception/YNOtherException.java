package com.yn.framework.exception;

/**
 * Carries an unexpected failure on as an unchecked exception, so callers that cannot declare the
 * original one can still pass it up.
 */
public class YNOtherException extends RuntimeException {

    public YNOtherException(Throwable cause) {
        super(cause);
    }

    public void throwException() {
        throw this;
    }
}
