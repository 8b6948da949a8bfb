package com.pellezo.card.http.model;

/**
 * A phone contact queued for upload and matching (contact.ContactList, sent by MatchService as gson
 * JSON, keys = field names). contextId is the contact's id in the phone book; ContactList stamps
 * userId and ends its queue with a contact of its own end id.
 */
public class UploadedContact {

	private String contextId;
	private String userId;
	private String name;
	private String firstName;
	private String lastName;
	private String firstNameEn;
	private String middleNameEn;
	private String lastNameEn;
	private String mobile;
	private String phone;
	private String email;
	private String im;
	private String company;
	private String title;
	private String department;
	private String address;
	private String birthday;
	private String fax;
	private String website;

	public UploadedContact(String contextId) {
		this.contextId = contextId;
	}

	/**
	 * The fields of a cached contact that go to the server.
	 */
	public UploadedContact(CachedContact contact) {
		contextId = contact.getContextId();
		name = contact.getName();
		firstName = contact.getFirstName();
		lastName = contact.getLastName();
		firstNameEn = contact.getFirstNameEn();
		middleNameEn = contact.getMiddleNameEn();
		lastNameEn = contact.getLastNameEn();
		mobile = contact.getMobile();
		phone = contact.getPhone();
		email = contact.getEmail();
		im = contact.getIm();
		company = contact.getCompany();
		title = contact.getTitle();
		department = contact.getDepartment();
		address = contact.getAddress();
		birthday = contact.getBirthday();
		fax = contact.getFax();
		website = contact.getWebsite();
	}

	public String getContextId() {
		return contextId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
