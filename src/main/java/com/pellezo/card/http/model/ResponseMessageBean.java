package com.pellezo.card.http.model;

/**
 * One letter (a chat message) as the server lists it (ResponseDataBean.letters) or as
 * IMReceiveController builds it from a socket message; MessageParserFactory turns it into a
 * ChatMessage. seq is the server's sequence, readFlag "0" for unread, msgType the kind of letter.
 */
public class ResponseMessageBean {

	private String sender;
	private String receiver;
	private String type;
	private String msgType;
	private String body;
	private String createTimeLong;
	private String readFlag;
	private String seq;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreateTimeLong() {
		return createTimeLong;
	}

	public void setCreateTimeLong(String createTimeLong) {
		this.createTimeLong = createTimeLong;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}
}
