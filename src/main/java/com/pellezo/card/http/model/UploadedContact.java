package com.pellezo.card.http.model;

/**
 * A phone contact queued for upload (contact.ContactList). contextId is the contact's id in the
 * phone book; ContactList ends its queue with a contact of its own end id.
 */
public class UploadedContact {

	private String contextId;
	private String userId;

	public UploadedContact(String contextId) {
		this.contextId = contextId;
	}

	public String getContextId() {
		return contextId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
