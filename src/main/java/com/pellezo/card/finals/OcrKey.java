/*
 * Integer keys for the kinds of field read from a card by text recognition, such as names, phone
 * numbers, addresses and company.
 */
package com.pellezo.card.finals;

/**
 * The fourteen values run from 0 to 13 with no gaps or repeats, and OCR_OTHER takes the last one.
 */
public class OcrKey {
	/**
	 * 英文名
	 */
	public static final int OCR_EN_NAME = 0;

	/**
	 * 中文名
	 */
	public static final int OCR_NAME = 1;

	/**
	 * 职位
	 */
	public static final int OCR_TITLE = 2;

	/**
	 * 座机
	 */
	public static final int OCR_TEL = 3;

	/**
	 * 传真
	 */
	public static final int OCR_FAX = 4;

	/**
	 * 手机
	 */
	public static final int OCR_MOBILE = 5;

	/**
	 * 邮箱
	 */
	public static final int OCR_EMAIL = 6;

	/**
	 * 网址
	 */
	public static final int OCR_WEB = 7;

	/**
	 * 即时通信账号
	 */
	public static final int OCR_IM = 8;

	/**
	 * 地址
	 */
	public static final int OCR_ADDR = 9;

	/**
	 * 邮编
	 */
	public static final int OCR_POST = 10;

	/**
	 * 公司
	 */
	public static final int OCR_COMPANY = 11;

	/**
	 * 部门
	 */
	public static final int OCR_DEPT = 12;

	/**
	 * 其他
	 */
	public static final int OCR_OTHER = 13;

}
