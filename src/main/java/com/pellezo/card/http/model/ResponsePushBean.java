/*
 * Push settings held as three strings: a limit count, a model and the push text. The limit count
 * is text, so numeric use needs parsing.
 */
package com.pellezo.card.http.model;

public class ResponsePushBean {
	private String limitCount;
	private String model;
	private String pushText;

	public String getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(String limitCount) {
		this.limitCount = limitCount;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPushText() {
		return pushText;
	}

	public void setPushText(String pushText) {
		this.pushText = pushText;
	}

}
