/*
 * Serializable name and mobile pair, copied from a CachedContact's getters when it is constructed.
 * A null contact throws NullPointerException.
 */
package com.pellezo.card.http.model;

import java.io.Serializable;

public class ContactForSend implements Serializable {

	private static final long serialVersionUID = 847922193957423374L;
	public String name;
	public String mobile;

	public ContactForSend(CachedContact contact) {
		name = contact.getName();
		mobile = contact.getMobile();
	}
}
