package com.pellezo.card.finals;

/**
 * 注册验证的入口
 */
public class RegisterEntrance {

	/**
	 * 快速注册
	 */
	public static final int FAST_REGISTER = 0;
	/**
	 * 从名片夹验证
	 */
	public static final int VERIFY_FROM_CARD_LIST = 1;

	/**
	 * 从我的页面验证
	 */
	public static final int VERIFY_FROM_ME_TAB = 2;

	/**
	 * 从添加联系人验证
	 */
	public static final int VERIFY_FROM_ADD_CONTACT = 3;

	/**
	 * 从理财栏验证
	 */
	public static final int VERIFY_FROM_LICAI = 4;


}
