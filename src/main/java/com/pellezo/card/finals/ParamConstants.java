package com.pellezo.card.finals;

/**
 * 后台上传参数key常量
 *
 */
public class ParamConstants {

	/**
	 * 用户id
	 */
	public static final String USER_ID = "userId";


	/**
	 * card id
	 */
	public static final String CARD_ID = "cardId";

	/**
	 * 多个card id
	 */
	public static final String CARD_IDS = "cardIds";
	/**
	 * 电子邮箱
	 */
	public static final String EMAIL = "email";
	/**
	 * card
	 */
	public static final String CARD = "card";
	/**
	 * 新名称
	 */
	public static final String NEW_NAME = "newName";

	/**
	 * 旧名称
	 */
	public static final String OLD_NAME = "oldName";
	/**
	 * 操作系统版本
	 */
	public static final String OS_VERSION = "os";
	/**
	 * 手机型号
	 */
	public static final String PHONE_MODEL = "model";

	/**
	 * 包版本
	 */
	public static final String PACKAGE_VERSION = "version";

	/**
	 * 图片地址
	 */
	public static final String IMAGE_URL = "imageurl";

	/**
	 * 关注
	 */
	public static final String NEED_FOCUS = "needfoucs";

	/**
	 * target id
	 */
	public static final String TARGET_ID = "targetId";
	/**
	 * 私密性
	 */
	public static final String PRIVACY = "privacy";
	/**
	 * 目标名称
	 */
	public static final String TARGET_NAME = "targetName";
	/**
	 * 分组id
	 */
	public static final String GROUP_ID = "groupId";
	/**
	 * 多个分组的id
	 */
	public static final String GROUP_IDS = "groupIds";
	/**
	 * 分组名称
	 */
	public static final String GROUP_NAME = "groupName";

	/**
	 * 名片数
	 */
	public static final String CARD_COUNTS = "fcount";
	/**
	 * 已联系
	 */
	public static final String CONTACTED_COUNTS = "bsvcount";
	/**
	 * 联系过
	 */
	public static final String CONTACT_COUNTS = "concount";

	/**
	 * 个性签名
	 */
	public static final String SIGNATURE = "signature";

	/**
	 * 秘密信息
	 */
	public static final String SECRET = "secret";

	/**
	 * 建议
	 */
	public static final String SUGGEST = "suggest";


}
