/*
 * Checked exception that carries a message and an optional extra string. The one-argument
 * constructor leaves the extra null, so getExtra may return null.
 */
package com.pellezo.card.http.exception;

/**
 * @ClassName: JwHttpException
 * @Description: 业务逻辑中抛出的异常
 * 
 */
public class JwHttpException extends Exception {

	private static final long serialVersionUID = 7145276808700063584L;

	private String mExtra;

	public JwHttpException(String detailMessage) {
		super(detailMessage);
	}

	public JwHttpException(String detailMessage, String extra) {
		super(detailMessage);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
