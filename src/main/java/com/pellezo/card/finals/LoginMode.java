/*
 * String codes for login modes: Sina login and trial use.
 */
package com.pellezo.card.finals;

public class LoginMode {

	/**
	 * 新浪登陆
	 */
	public static final String SINA = "3";

	/**
	 * 试用
	 */
	public static final String TRIAL = "5";

}
