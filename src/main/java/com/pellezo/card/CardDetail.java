/*
 * Integer codes for card detail fields such as title, company and fax. The values skip 4, 5, 7, 9,
 * 12 and 13.
 */
package com.pellezo.card;

public class CardDetail {

	public static final int TITLE = 1;
	public static final int COMPANY = 2;
	public static final int DEP = 3;
	public static final int FAX = 6;
	public static final int ADDRESS = 8;
	public static final int WEB_SITE = 10;
	public static final int IM = 11;
	public static final int WEIBO = 14;
	public static final int SCHOOL = 15;
	public static final int BIRTHDAY = 16;
}
