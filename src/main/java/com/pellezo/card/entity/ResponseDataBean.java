package com.pellezo.card.entity;

/**
 * 消息类请求（交换、分享名片等）的应答：status 和 message 是服务器返回的状态码与提示，
 * result 是应答 data 中的 "result" 文本；交换成功并带回名片时 card 为转换后的名片，否则为 null。
 * 状态码见 ResponseStatusCode。
 */
public class ResponseDataBean {

	private int status;
	private String message;
	private String result;
	public Card card;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
