package com.pellezo.card.entity;

/**
 * 推荐名片，服务器推荐列表（RecommendResponseBean.list）中的一项，由 gson 按字段名填充。
 * email 和 mobile 是数组，转成 Card 时以 "@@@" 连接。reqStatus 为 0 表示还没有发过交换请求，
 * adding 表示请求正在发送。列表中以 message_type RECOMMTYPE 与消息区分。
 */
public class RecommendCard extends MessageType {

	private static final long serialVersionUID = 1L;

	private String cardId;
	private String userId;
	private String name;
	private String title;
	private String company;
	private String headUrl;
	private String[] email;
	private String[] mobile;
	private int reqStatus;
	private transient boolean adding;

	public String getCardId() {
		return cardId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany() {
		return company;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String[] getEmail() {
		return email;
	}

	public String[] getMobile() {
		return mobile;
	}

	public int getReqStatus() {
		return reqStatus;
	}

	public void setReqStatus(int reqStatus) {
		this.reqStatus = reqStatus;
	}

	public boolean isAdding() {
		return adding;
	}

	public void setAdding(boolean adding) {
		this.adding = adding;
	}
}
