/*
 * Holds one contact record as a plain bean of six string fields, each read and written through its
 * own getter and setter with no other logic.
 */
package com.pellezo.card.model.newpeople;

import com.yn.framework.system.StringUtil;

public class ContactBackModel {
	
	private String contactId;
	private String contactStatus;
	private String contextId;
	private String mobileStr;
	private String name;
	private String targetId;
	

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactStatus() {
		// Passes the stored value through StringUtil.getString, as getMobileStr and getTargetId
		// also do, while contactId, contextId and name are returned exactly as stored.
		return StringUtil.getString(contactStatus);
	}

	public void setContactStatus(String contactStatus) {
		this.contactStatus = contactStatus;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getMobileStr() {
		return StringUtil.getString(mobileStr);
	}

	public void setMobileStr(String mobileStr) {
		this.mobileStr = mobileStr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTargetId() {
		return StringUtil.getString(targetId);
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	

}
