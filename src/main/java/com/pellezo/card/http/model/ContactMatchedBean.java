package com.pellezo.card.http.model;

import java.io.Serializable;

/**
 * A registered user the server matched with phone contacts (ContactMatchResponse.data.user),
 * filled by gson. contextIds are the local contact ids that matched; userId is the user who asked,
 * cardOwnerId the matched user; name, title, company and headPic are from that user's card.
 * reqStatus: 0 no exchange request yet, 1 sent, 2 exchanged.
 */
public class ContactMatchedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] contextIds;
	private String contactsName;
	private String userId;
	private String cardOwnerId;
	private String name;
	private String title;
	private String company;
	private String headPic;
	private int reqStatus;
	private String sortKey;

	public String[] getContextIds() {
		return contextIds;
	}

	public String getContactsName() {
		return contactsName;
	}

	public String getUserId() {
		return userId;
	}

	public String getCardOwnerId() {
		return cardOwnerId;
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

	public String getHeadPic() {
		return headPic;
	}

	public int getReqStatus() {
		return reqStatus;
	}

	public String getSortKey() {
		return sortKey;
	}
}
