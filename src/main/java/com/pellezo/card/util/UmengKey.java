/*
 * Holds string keys naming user actions across the app, such as scanning, importing, sorting,
 * merging, registering, logging in and shooting cards, so that callers share one spelling of each
 * key instead of repeating a literal. The class has no methods and no state beyond these public
 * static fields, and every value is a plain string. Many values equal their field name exactly,
 * but others differ in case: HOME_SCAN holds home_scan, FROM_PHOTOGRAPH_TO_ACCURATE holds
 * from_photograph_to_accurate, and Login_By_Code keeps mixed case. So the stored text cannot be
 * derived from the field name and must be read from the literal. Fields down to
 * EDIT_CARD_BACKGROUND are final. From PHONE_REGISTER to the end they are not final, so they are
 * not constant expressions, cannot be used as case labels in a switch, and can be reassigned by
 * any code while the app runs.
 */
package com.pellezo.card.util;

/**
 * 友盟数据指定key
 * 
 */
public class UmengKey {

	// 绑定微信
	public static final String BIND_WECHAT_SERVICE = "BIND_WECHAT_SERVICE";

	// 扫描
	public static final String HOME_SCAN = "home_scan";

	// 功能排序
	public static final String HOME_SORTY = "home_sorty";

	// 批量
	public static final String HOME_BATCH = "home_batch";

	// 导入
	public static final String HOME_ADD_CARD = "home_add_card";

	// 更多
	public static final String HOME_MORE = "home_more";

	// 分组
	public static final String HOME_GROUP = "home_group";

	// 更多页面 开关云名片
	public static final String cloud_on = "cloud_on";
	/**
	 * Paired with cloud_on under the comment above it, so the on and off states of the same switch
	 * get separate keys; the value is lower case and matches the field name exactly.
	 */
	public static final String cloud_off = "cloud_off";

	// 更多页面 下的 联系人发票
	public static final String contact_invoice = "contact_invoice";

	// 新好友接受
	public static final String NEW_PEOPLE_ACCEPT = "NEW_PEOPLE_ACCEPT";
	// 新好友添加
	public static final String NEW_PEOPLE_ADD = "NEW_PEOPLE_ADD";

	// 消息中心
	public static final String HOME_MESSAGE_ACTIVITY = "HOME_MESSAGE_ACTIVITY";

	// 名片详情收藏
	public static final String CARDDETAIL_COLLECTION = "CARDDETAIL_COLLECTION";

	// 名片详情取消收藏
	public static final String CARDDETAIL_CANCEL_COLLECTION = "CARDDETAIL_CANCEL_COLLECTION";

	// 批量导出
	public static final String BATCH_CARDEXPORT = "BATCH_CARDEXPORT";

	// 按姓名排序
	public static final String CARD_SORT_NAME = "CARD_SORT_NAME";

	// 按公司排序
	public static final String CARD_SORT_COMPANY = "CARD_SORT_COMPANY";

	// 按时间排序
	public static final String CARD_SORT_TIME = "CARD_SORT_TIME";

	/**
	 * The upper-case value repeats the field name. Editing this literal changes the key text,
	 * while every reference that goes through the field name keeps compiling unchanged.
	 */
	public static final String HOME_SEARCH = "HOME_SEARCH";

	/**
	 * Same pattern as HOME_SEARCH: the value equals the field name character for character.
	 */
	public static final String HOME_FIND_SAME = "HOME_FIND_SAME";

	// 秘书发消息
	public static final String SECRETARY_SEND_MESSAGE = "SECRETARY_SEND_MESSAGE";

	// 一键合并
	public static final String ONE_TOUCH_MERGE = "ONE_TOUCH_MERGE";

	// 手动合并
	public static final String MANUAL_MERGE = "MANUAL_MERGE";

	// 新建名片完成
	public static final String CREATE_MYCARD_COMPLETE = "CREATE_MYCARD_COMPLETE";

	// 名片详情
	public static final String COMPLETE_INFORMATION = "COMPLETE_INFORMATION";

	// 拍摄切换
	public static final String SHOOT_NEXT = "SHOOT_NEXT";

	// 我的收藏
	public static final String MINE_MY_COLLECTION = "MINE_MY_COLLECTION";

	
	// 我的收藏
	public static final String MY_COLLECTION_UNFOLD = "MY_COLLECTION_UNFOLD";

	
	// 我的收藏
	public static final String MY_COLLECTION_COLLAPSE = "MY_COLLECTION_COLLAPSE";
	
	// 设置云端用户不保存通讯录
	public static final String MINE_NO_SAVE_ADDRESS_BOOK = "MINE_NO_SAVE_ADDRESS_BOOK";

	// 云端用户不保存通讯录
	public static final String RECHECK_NO_SAVE_ADDRESS_BOOK = "RECHECK_NO_SAVE_ADDRESS_BOOK";

	// 一般用户不保存通讯录
	public static final String GENERAL_NO_SAVE_ADDRESS_BOOK = "GENERAL_NO_SAVE_ADDRESS_BOOK";
	// 跳转OCR设置页面
	public static final String GO_SETTING_RECOGNIZEONLINE = "GO_SETTING_RECOGNIZEONLINE";

	// 一般用户切换伟高精准识别
	public static final String GENERAL_ACCURATE_ON = "GENERAL_ACCURATE_ON";
		
	// 一般用户切换伟高普通识别
	public static final String GENERAL_ACCURATE_OFF = "GENERAL_ACCURATE_OFF";

	// 保存到通讯录
	public static final String SAVE_TO_ADDRESS = "SAVE_TO_ADDRESS";

	// 从普通识别到伟高精准识别
	public static final String FROM_PHOTOGRAPH_TO_ACCURATE = "from_photograph_to_accurate";

	// 邀请朋友
	public static final String PHONE_INVITE_FRIEND = "PHONE_INVITE_FRIEND";

	// 通过验证码登录
	public static final String Login_By_Code = "Login_By_Code";
	// 追加订单
	public static final String AddNewInvoice = "AddNewInvoice";
	// 编辑名片背景
	public static final String EDIT_CARD_BACKGROUND = "edit_card_background";

	// 注册记录
	public static String PHONE_REGISTER = "PHONE_REGISTER";
	// 邮箱注册
	public static String EMAIL_REGISTER = "EMAIL_REGISTER";

	/**
	 * The name is spelled in the literal exactly as it is in the field. Like every field from
	 * PHONE_REGISTER down, it is not final.
	 */
	public static String MICRO_BODEN_RECORD = "MICRO_BODEN_RECORD";
	// 忘记密码
	public static String RETRIEVE_PASSWORD = "RETRIEVE_PASSWORD";
	// 立即体验
	public static String GIVE_IT_A_TRY = "GIVE_IT_A_TRY";
	// 继续使用 ,跳过绑定
	public static String CONTINUE_TO_USE = "CONTINUE_TO_USE";
	// 分组
	public static String GROUPING = "GROUPING";
	// 新建分组
	public static String THE_NEW_GROUPING = "THE_NEW_GROUPING";

	// 拍摄名片
	public static String FILM_BUSINESS_CARD = "FILM_BUSINESS_CARD";

	// 本地识别
	public static String LOCAL_RECOGNITION = "LOCAL_RECOGNITION";

	// 云识别
	public static String THE_CLOUD_RECOGNITION = "THE_CLOUD_RECOGNITION";

	// 二维码识别 ：选择手动输入进入注册界面
	public static String IDENTIFY_THE_QR_CODE = "IDENTIFY_THE_QR_CODE";

	// 新建联系人
	public static String NEW_CONTACTS = "NEW_CONTACTS";

	// 新建联系人页面：应该命名为：新建联系人页面显示
	public static String NEW_CONTACTS_PAGE_DISPLAY = "NEW_CONTACTS_PAGE_DISPLAY";

	// 手动输入
	public static String MANUALLY_ENTER = "MANUALLY_ENTER";

	// 相册导入
	public static String PHOTO_ALBUM_IMPORT = "PHOTO_ALBUM_IMPORT";

	// 通讯录导入
	public static String THE_ADDRESS_BOOK_IMPORT = "THE_ADDRESS_BOOK_IMPORT";

	// 识别邮件签名
	public static String IDENTIFY_EMAIL_SIGNATURE = "IDENTIFY_EMAIL_SIGNATURE";

	// 批量操作
	public static String THE_BATCH_OPERATION = "THE_BATCH_OPERATION";

	// 名片导出
	public static String EXPORT_BUSINESS_CARD = "EXPORT_BUSINESS_CARD";

	// 我的
	public static String MINE = "MINE";

	// 去周围的人
	public static String THE_MAN_NEAR_THE = "THE_MAN_NEAR_THE";

	// 二维码
	public static String QR_CODE = "QR_CODE";

	// 分享微信
	public static String WECHAT = "WECHAT";

	// 分享短信
	public static String SMS = "SMS";

	// 账号管理
	public static String ACCOUNT_MANAGEMENT = "ACCOUNT_MANAGEMENT";

	// 跳转到自己拍摄名片 共享名片
	public static String TO_IDENTIFY_THE = "TO_IDENTIFY_THE";

	// 拍摄正面
	public static String FILM_POSITIVE = "FILM_POSITIVE";

	// 拍摄反面
	public static String TAKEN_OPPOSITE = "TAKEN_OPPOSITE";

	// 拍摄相册
	public static String PHOTO_ALBUM_ENTRY = "PHOTO_ALBUM_ENTRY";

	// 开启闪光灯
	public static String FLASH_ON = "FLASH_ON";

	// 拍摄识别操作识别失败点击确定
	public static String IDENTIFICATION_MANEUVER_FAILURE = "IDENTIFICATION_MANEUVER_FAILURE";
	// 拍摄识别操作识别成功点击确定
	public static String IDENTIFICATION_MANEUVER_SUCCESS = "IDENTIFICATION_MANEUVER_SUCCESS";

	// 设置密码失败点击注册页面注册（成功失败都是点击注册按钮）
	public static String PASSWORD_SET_COMPLETE_FAILURE = "PASSWORD_SET_COMPLETE_FAILURE";

	// 设置密码成功点击注册页面注册
	public static String PASSWORD_SET_COMPLETE_SUCCESS = "PASSWORD_SET_COMPLETE_SUCCESS";

	// 手机绑定：绑定失败点击机微页面返回
	public static String PHONE_BINDING_FAILURE = "PHONE_BINDING_FAILURE";

	// 手机绑定成功：名片夹
	public static String PHONE_BINDING_SUCCESS = "PHONE_BINDING_SUCCESS";

	// 手机为绑定：名片夹
	public static String PHONE_NOT_BINDING = "PHONE_NOT_BINDING";

	// 注册失败
	public static String REGISTER_FAILURE = "REGISTER_FAILURE";

	// 注册成功：机微
	public static String REGISTER_SUCCESS = "REGISTER_SUCCESS";

	// 发送注册验证码短信验证码失败(名片夹)
	public static String REGISTRATION_SENT_VERIFICATIONCODE = "REGISTRATION_SENT_VERIFICATIONCODE";
	// 发送注册验证码成功机微
	public static String REGISTRATION_VERIFICATIONCODE_TOSEND = "REGISTRATION_VERIFICATIONCODE_TOSEND";
	// 密码恢复失败（名片夹）
	public static String RETRIEVE_PASSWORD_FAILURE = "RETRIEVE_PASSWORD_FAILURE";
	// 发送恢复密码验证码失败(名片夹)
	public static String RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE = "RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE";
	// 密码恢复成功(机微)
	public static String RETRIEVE_PASSWORD_SUCCESS = "RETRIEVE_PASSWORD_SUCCESS";
	// 发送恢复密码验证码成功(机微)
	public static String RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND = "RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND";
	// 首次验证码登录成功（名片夹）
	public static String FIRST_CODE_LOGIN = "FIRST_CODE_LOGIN";

	// 登录成功（机微）
	public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
	/// 给好评
	public static String GEI_FIVE_START = "GEI_FIVE_START";

	/// 给反馈
	public static String GET_FEEDBACK = "GET_FEEDBACK";

	/// 取消好评
	public static String CANCLE_GOOD_SCORE = "CANCLE_GOOD_SCORE";

	/// 拍摄点击确定拍摄按钮
	public static String SCAN_BUTTON = "SCAN_BUTTON";

	/// 选中扫描策略
	public static String SCANNING_STRATEGY = "SCANNING_STRATEGY";

	/// 单项识别
	public static String PHOTOREMIND_SINGLE_RECOGNITION = "PHOTOREMIND_SINGLE_RECOGNITION";

	/// 二维码识别
	public static String PHOTOREMIND_QR_CODE = "PHOTOREMIND_QR_CODE";

	/// 重新拍摄
	public static String PHOTOREMIND_REPHOTOGRAPH = "PHOTOREMIND_REPHOTOGRAPH";

	/// 拍摄反面
	public static String PHOTOREMIND_TAKE_OPPOSITE = "PHOTOREMIND_TAKE_OPPOSITE";

	/// 重在摄反面
	public static String PHOTOREMIND_REMAKE_OPPOSITE = "PHOTOREMIND_REMAKE_OPPOSITE";

	/// 行程识别
	public static String PHOTOREMIND_ITINERARY = "PHOTOREMIND_ITINERARY";

	/// 下一张
	public static String PHOTOREMIND_NEXTPHOTO = "PHOTOREMIND_NEXTPHOTO";

	/// 选择照片识别(批量识图)
	// 完成
	public static String CHOOSEPHOTOS_FINISH = "CHOOSEPHOTOS_FINISH";

	/// 连续拍摄
	// 拍摄一张
	public static String CONTINUOUSSHOOTING_TAKE_ONE = "CONTINUOUSSHOOTING_TAKE_ONE";
	/// 连续拍摄
	// 重拍
	public static String CONTINUOUSSHOOTING_REMAKE = "CONTINUOUSSHOOTING_REMAKE";
	/// 连续拍摄
	// 完成
	public static String CONTINUOUSSHOOTING_FINISH = "CONTINUOUSSHOOTING_FINISH";
	/// 连续拍摄
	// 取消
	public static String CONTINUOUSSHOOTING_EXIT = "CONTINUOUSSHOOTING_EXIT";
	/// 连续拍摄
	// 点击确定跳出连续拍摄
	public static String DETERMINE_CONTINUOUS_SHOOTINGOUT = "DETERMINE_CONTINUOUS_SHOOTINGOUT";

	/// 选择照片识别
	// 识别
	public static String CHOOSEPHOTOS_RECOGNITION = "CHOOSEPHOTOS_RECOGNITION";

	/// 精准识别切换到普通识别点击精准识别开关
	public static String ACCURATE_RECOGNITION = "ACCURATE_RECOGNITION";

	/// 单项识别界面
	// 完成
	public static String SINGLERECOGNITION_FINISH = "SINGLERECOGNITION_FINISH";

	/// 单项识别界面 -拍摄
	public static String SINGLERECOGNITION_SHOOT = "SINGLERECOGNITION_SHOOT";

	/// 单项识别界面 -拍摄跳出完成点击确定拍摄
	public static String DETERMINE_SINGLE_RECOGNITIONSHOOT = "DETERMINE_SINGLE_RECOGNITIONSHOOT";
	/// 二维码识别界面-保存
	public static String QRCODEIDENTIFICATION_SAVE = "QRCODEIDENTIFICATION_SAVE";

	/// 二维码识别界面 -跳出 退出保存点击确定
	public static String QRCODEIDENTIFICATION_EXIT = "QRCODEIDENTIFICATION_EXIT";

}
