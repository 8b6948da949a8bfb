/*
 * String codes for four kinds of contact telephone number, kept as constants.
 */
package com.pellezo.card.model.localcontact;

public interface ContactKey {
	public static final String HOME_TEL = "1";
	public static final String COMPANY_TEL = "2";
    public static final String OFFICE_TEL = "3";
    public static final String BUSINESS_TEL = "4";
}
