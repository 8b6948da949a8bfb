/*
 * Event holding one code string, set once and read by a getter.
 */
package com.pellezo.card.event;

public class WeixinCodeEvent {

    private String mCode;

    public WeixinCodeEvent(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
