/*
 * A checked exception carrying only a detail message; native getImages declares it.
 */
package com.pellezo.card.ocr;

/**
 * 收到由native层抛上来的自定义异常
 *
 */
public class JNIException extends Exception {
	public JNIException(String pDetailMessage) {
        super(pDetailMessage);
    }
}
