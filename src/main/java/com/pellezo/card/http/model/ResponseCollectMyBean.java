/*
 * One entry of a card-collection list, convertible into a CardCollecdMe, which is a Card subclass
 * with extra list-id, time and request fields. transformToCard copies the bean's fields onto a new
 * card and splits names that start with a CJK ideograph. reqstatus and isMyself stay on this bean
 * only.
 */
package com.pellezo.card.http.model;

import android.text.TextUtils;

import com.pellezo.card.entity.Card;

public  class ResponseCollectMyBean {
	/**
	 * Kept as an int here, but transformToCard hands it to the card as a string, so 42 becomes
	 * "42".
	 */
	private int cardId;
	/**
	 * Not copied by transformToCard; callers that need it must read it from the bean.
	 */
	private String reqstatus;

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public int getMyListCardId() {
		return myListCardId;
	}

	public void setMyListCardId(int myListCardId) {
		this.myListCardId = myListCardId;
	}

	private int myListCardId;
	private String company;
	private String name;
	private String mobile;

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * A boolean here, but the card receives it as text: true becomes "true" and false becomes
	 * "false".
	 */
	private boolean store;
	private boolean targetStore;
	private String targetId;
	private String title;
	private String img;
	private int createTime;
	private boolean isRequesting;

	public String getReqstatus() {
		return reqstatus;
	}

	public void setReqstatus(String reqstatus) {
		this.reqstatus = reqstatus;
	}

	/**
	 * Package-private, unlike the other fields, so classes in this package can set it directly as
	 * well as through setReq.
	 */
	boolean req;

	public boolean isStore() {
		return store;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	public boolean isTargetStore() {
		return targetStore;
	}

	public void setTargetStore(boolean targetStore) {
		this.targetStore = targetStore;
	}

	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getCreateTime() {
		return createTime;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	public boolean isRequesting() {
		return isRequesting;
	}
	public void setRequesting(boolean isRequesting) {
		this.isRequesting = isRequesting;
	}
	public boolean isReq() {
		return req;
	}
	public void setReq(boolean req) {
		this.req = req;
	}

	/**
	 * Card subtype that transformToCard fills. It carries the list id, creation time, request
	 * flags and target-store flag next to Card's own fields.
	 */
	public static class CardCollecdMe extends Card {
		private static final long serialVersionUID = 1L;
		private int myListCardId;
		private int createTime;
		private boolean isRequesting;
		private boolean targetStore;
		/**
		 * Public, so it can be written directly as well as through setReq.
		 */
		public boolean req;

		public int getMyListCardId() {
			return myListCardId;
		}

		public void setMyListCardId(int myListCardId) {
			this.myListCardId = myListCardId;
		}

		public boolean isReq() {
			return req;
		}

		public void setReq(boolean req) {
			this.req = req;
		}

		public boolean isTargetStore() {
			return targetStore;
		}
		public void setTargetStore(boolean targetStore) {
			this.targetStore = targetStore;
		}
		public int getCreateTime() {
			return createTime;
		}
		public void setCreateTime(int createTime) {
			this.createTime = createTime;
		}
		public boolean isRequesting() {
			return isRequesting;
		}
		public void setRequesting(boolean isRequesting) {
			this.isRequesting = isRequesting;
		}
	}

	/**
	 * Never passed to the card, so a CardCollecdMe built from this bean does not record it.
	 */
	private boolean isMyself;


	/**
	 * Always builds a new card. A null or empty name leaves every name field on the card unset,
	 * while the remaining fields are still copied.
	 */
	public CardCollecdMe transformToCard() {
		CardCollecdMe card = new CardCollecdMe();
		if (!TextUtils.isEmpty(name)) {
			// The test is strict on the lower bound, so only characters above U+4E00 up to U+9FA5
			// qualify. A name starting with U+4E00 itself takes the else branch. For a
			// three-character qualifying name, the first character becomes the last name and the
			// other two become the first name.
			char fch = name.charAt(0);
			// a name starting with a Chinese character is split into surname and given name
			if (fch > '一' && fch <= 0x9FA5) {
				card.setLastName(String.valueOf(fch));
				card.setFirstName(name.substring(1));
				card.setName(name);
			} else {
				// A name outside that range is not split. The whole string goes to both the name
				// and the English name.
				card.setName(name);
				card.setEnName(name);
			}

		}
		card.setCardID(String.valueOf(cardId));
		card.setPosition(title);
		card.setCompany(company);

		card.setMobile(mobile);
		card.setPhotoRemotePath(img);
		card.setCreateTime(createTime);
		card.setRequesting(isRequesting);
		card.setTargetId(targetId);
		card.setReq(req);
		card.setStore(String.valueOf(store));
		card.setTargetStore(targetStore);
		card.setMyListCardId(myListCardId);
		return card;
	}

	public boolean isMyself() {
		return isMyself;
	}

	public void setMyself(boolean isMyself) {
		this.isMyself = isMyself;
	}
}
