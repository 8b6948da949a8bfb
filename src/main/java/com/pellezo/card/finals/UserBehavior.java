/*
 * Holds fixed string codes that name user actions, grouped by their leading digit per screen area
 * as the section comments mark (1 address book, 2 card details, 3 card scanning, 4 contacts, 5 my
 * card, 6 settings, 7 message centre, 8 login, registration and guest use, 9 guide and login
 * screens). It also holds a non-numeric key for behaviour upload, a network-type code and a day
 * length. ONE_DAY is computed in int arithmetic as 60 * 60 * 1000 * 24 = 86,400,000 milliseconds,
 * which is below the int limit of about 2.1 billion, and the result is then widened to long.
 */
package com.pellezo.card.finals;

/**
 * Every field is public static final; all of them are strings except ONE_DAY, which is a long.
 * Codes are strings, so they must be compared with equals rather than as numbers.
 */
public class UserBehavior {
	
	/*系统登录*/
	public static final String LOGIN="8005";
	
	//用户行为上传的操作
	public static final String UPLOAD_BEHAVIOUR_TIME = "preuploadbehaviour";
	
	//	1：通讯录
	public static final String CARDHOLDER_CHECK = "1001";
	/**
	 * The address book codes run from 1001 to 1021 with no gaps, so a new action here takes 1022.
	 */
	public static final String CARDHOLDER_DEAL = "1002";
	public static final String CARDHOLDER_SEARCH = "1003";
	public static final String CARDHOLDER_CLICK_ALL = "1004";
	public static final String CARDHOLDER_RECENT_USED = "1005";
	public static final String CARDHOLDER_RECENT_USED_DIS = "1006";
	public static final String CARDHOLDER_GROUP_MANAGE = "1007";
	public static final String CARDHOLDER_BATCH_SAVE = "1008";
	public static final String CARDHOLDER_DRAG_GROUP = "1009";
	public static final String CARDHOLDER_CHECK_GROUP = "1010";
	public static final String CARDHOLDER_DISPLAY_GROUP = "1011";
	public static final String CARDHOLDER_DICM_IMAGE = "1012";
	public static final String CARDHOLDER_LOCAL_OCR_FAIL = "1013";
	public static final String CARDHOLDER_LOCAL_OCR_FAIL_GUIDE = "1014";
	public static final String CARDHOLDER_QRCODE_PELLEZO_CARD = "1015";
	public static final String CARDHOLDER_QRCODE_NO_PELLEZO = "1016";
	public static final String CARDHOLDER_BULK_SMS = "1017";
	public static final String CARDHOLDER_BULK_EMAIL = "1018";
	public static final String CARDHOLDER_TIME_SORT = "1019";
	public static final String CARDHOLDER_NEARBY = "1020";
	public static final String CARDHOLDER_NAME_SORT = "1021";
	
	
	//2：卡片详情  
	public static final String CARDDETAILS_CHECK = "2001";
	/**
	 * The card detail codes run from 2001 to 2017 without gaps.
	 */
	public static final String CARDDETAILS_INVITE = "2002";
	public static final String CARDDETAILS_ADD_CONTACTS = "2003";
	public static final String CARDDETAILS_ADD_ADRESS = "2004";
	public static final String CARDDETAILS_CALL = "2005";
	public static final String CARDDETAILS_MAIL = "2006";
	public static final String CARDDETAILS_SELECT_GROUP = "2007";
	public static final String CARDDETAILS_SHARECARD = "2008";
	public static final String CARDDETAILS_EDITCARD = "2009";
	public static final String CARDDETAILS_DELETECARD = "2010";
	public static final String CARDDETAILS_GREET_CALL = "2011";
	public static final String CARDDETAILS_GREET_NEW_TEM = "2012";
	public static final String CARDDETAILS_GREET_EDIT_TEM = "2013";
	public static final String CARDDETAILS_GREET_INPUT = "2014";
	public static final String CARDDETAILS_GREET_TEM1 = "2015";
	public static final String CARDDETAILS_GREET_TEM2 = "2016";
	public static final String CARDDETAILS_GREET_TEM3 = "2017";
	   
	   
	//3：扫描名片 
	public static final String SHOOT_CARD = "3001";
	/**
	 * The scanning codes run from 3001 to 3009; the guest flow has its own parallel codes in the
	 * 8000 range.
	 */
	public static final String SHOOT_CARD_OTHERSIDE = "3002";
	public static final String SHOOT_CANCEL_NOTIFY = "3003";
	public static final String SHOOT_NEXT = "3004";
	public static final String SHOOT_UPLOADIMAGE = "3005";
	public static final String SHOOT_UPLOAD_FAIL = "3006";
	public static final String SHOOT_CLAIM_SUCCESS = "3007";
	public static final String SHOOT_CANCEL = "3008";
	public static final String SHOOT_RESHOOT = "3009";
	
	//7：消息中心  
	public static final String MESSAGE_CHECK = "7001";
	/**
	 * The message centre codes run from 7001 to 7012; sending and receiving each cover letter,
	 * audio, picture and card.
	 */
	public static final String MESSAGE_SEND_LETTER = "7002";
	public static final String MESSAGE_SEND_AUDIO = "7003";
	public static final String MESSAGE_SEND_PICTURE = "7004";
	public static final String MESSAGE_SEND_CARD = "7005";
	public static final String MESSAGE_OBTAIN_LETTER = "7006";
	public static final String MESSAGE_OBTAIN_AUDIO = "7007";
	public static final String MESSAGE_OBTAIN_PICTURE = "7008";
	public static final String MESSAGE_OBTAIN_CARD = "7009";
	public static final String MESSAGE_OBTAIN_INVITE = "7010";
	public static final String MESSAGE_AGREE = "7011";
	public static final String MESSAGE_IGNORE = "7012";
	
	//6. 设置 
	public static final String SETTING_CHECK = "6001";
	/**
	 * The settings codes run from 6001 to 6009.
	 */
	public static final String SETTING_CHECK_GROUP = "6002";
	public static final String SETTING_DELETE_GROUP = "6003";
	public static final String SETTING_NEW_GROUP = "6004";
	public static final String SETTING_NOTIFY_OTHER = "6005";
	public static final String SETTING_QUIT = "6006";
	public static final String SETTING_EXPORT_CARD = "6007";
	public static final String SETTING_MODIFY_PHONE = "6008";
	public static final String SETTING_RATE = "6009";
	
	//5.	 我的名片
	public static final String MYCARD_CHECK = "5001";
	/**
	 * The my card codes run from 5001 to 5009, followed by MYCARD_TIME_USED.
	 */
	public static final String MYCARD_CHECK_MYCARD = "5002";
	public static final String MYCARD_EDIT_MYCARD = "5003";
	public static final String MYCARD_CHECK_CLLECTED = "5004";
	public static final String MYCARD_SEND_INVITE = "5005";
	public static final String MYCARD_MODIFY_SIGNATURES = "5006";
	public static final String MYCARD_RANKING = "5007";
	public static final String MYCARD_RESHOOT_MYCARD = "5008";
	public static final String MYCARD_SHARE_CARD = "5009";
	/**
	 * Unlike the four-character codes around it, this value is five characters long, so it must be
	 * used exactly as written.
	 */
	public static final String MYCARD_TIME_USED = "50010";
	
	//4.	 联系人
	public static final String CONTACT_CHECK = "4001";
	/**
	 * The contact codes run from 4001 to 4011.
	 */
	public static final String CONTACT_SEARCH = "4002";
	public static final String CONTACT_NEARBY = "4003";
	public static final String CONTACT_SHAKE = "4004";
	public static final String CONTACT_PHONE_ADR = "4005";
	public static final String CONTACT_CARD = "4006";
	public static final String CONTACT_COLLECT_CARD = "4007";
	public static final String CONTACT_PHONE_NUM = "4008";
	public static final String CONTACT_REQUEST_ADDCONTACT = "4009";
	public static final String CONTACT_REQUEST_SUCCESS = "4010";
	public static final String CONTACT_REQUEST_FAIL = "4011";
	
//	9注册
	public static final String REGISTER = "8004";
//	10.	 游客
	public static final String TOURIST_NEW = "8001";
	/**
	 * Together with REGISTER (8004) and LOGIN (8005), the guest codes fill 8001 to 8012 with no
	 * gaps, so this range is shared across three groups.
	 */
	public static final String TOURIST_OLD = "8002";
	public static final String TOURIST_SHIFT_REGISTER = "8003";
	public static final String TOURIST_SHOOT = "8006";
	public static final String TOURIST_CANCEL_NOTIFY = "8007";
	public static final String TOURIST_UPLOAD_IMAGE = "8008";
	public static final String TOURIST_UPLOAD_FAIL = "8009";
	public static final String TOURIST_CLAIM_CARD = "8010";
	public static final String TOURIST_CANCEL = "8011";
	public static final String TOURIST_RESHOOT = "8012";
	
	
	
	
	/**
	 * The guide page codes are 9004 to 9007 but are declared out of numeric order; the login
	 * screen codes below take 9001 to 9003.
	 */
	public static final String USER_GUIDE_EXPERIENCE = "9005";//概述页面
	public static final String USER_GUIDE_RECOGNITION = "9006";//概述页面
	public static final String USER_GUIDE_SHOOT = "9004";//概述页面
	public static final String USER_GUIDE_ENTER = "9007";//概述页面
	public static final String LOGIN_SINA = "9003";
	public static final String LOGIN_LOGIN = "9002";
	public static final String LOGIN_LOST_PASSWORD = "9001";
	
	//用户网络状态（wifi/数据流量）
	public static final String NETWORK_TYPE = "10090";
	
	
	//其他数据
	public static final long ONE_DAY = 60 * 60 * 1000 * 24;
}
