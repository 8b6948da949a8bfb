/*
 * Defines the string keys for fields of card, card-folder and news records. Every reader and
 * writer that uses these constants spells each key the same way.
 */
package com.pellezo.card.dao;

public class CardColumns {

	public static final String CARD_ID = "cardid";
	public static final String IMAGE_ID = "imageid";
	public static final String MESSAGE_ID = "messageid";

	public static final String USER_ID = "userid";

	public static final String GROUP_ID = "groupid";

	public static final String GROUP_NAME = "groupname";

	public static final String LAST_UPDATE = "lastupdate";
	public static final String COLLECTED = "collected";
	/**
	 * Keys keep their exact case. This one is camel-cased while most others are all lower case, so
	 * any lookup by literal string must match it as written.
	 */
	public static final String BE_COLLECTED = "beCollected";
	//单位名称
	public static final String CH_COMPANY = "chcompany";
	public static final String EN_NAME = "userenname";
	public static final String CH_NAME = "userchname";
	//单位职责
	public static final String POSITION = "position";
	//手机
	public static final String MOBILE = "mobile";
	//电话
	public static final String PHONE_COMPANY = "telephone";
	public static final String PHONE_HOME = "phonehome";
	//单位地址
	public static final String ADDRESS = "address";
	//邮编
	public static final String POSTCODE = "postcode";
	public static final String CARD_TYPE = "cardtype";
	public static final String NAME = "username";
	//邮箱
	public static final String EMAIL = "email";
	//fax
	public static final String FAX = "fax";
	//公司网站
	public static final String  WEB_SITE = "website";
	public static final String COMPANY = "company";
	public static final String DEP = "dep";
	public static final String EN_POSITION = "enposition";
	//将名片手动添加到本地 (电话 邮箱 公司职位 个人网站 备注)  特征为各个数据之间用逗号","分割
	public static final String REMARK = "remark";

	//是否有新动态
	public static final String HASNEWNEWS = "hasNewNews";
	//近期动态的表情
	public static final String HASNEWS = "hasnews";

	public static final String IS_UPLOAD = "isupload";

	//是否要同步掉
	public static final String SYNC = "sync";
	//邀请
	public static final String INVITE = "invite";

	/**
	 * The stored key is the string value, not the constant's name, so code that reads this field
	 * should go through the constant rather than retype the key.
	 */
	public static final String DATALINE = "dateline";

	public static final String STORE = "store";
	public static final String IS_SUCCESS="issuccess";


	//照片的LocalPath
	public static final String PHOTO_LOCALPATH = "photoLocalPath";
	//照片的网络地址
	public static final String PHOTO_REMOTEPATH = "photoRemotePath";

	//是否需要加入本地通讯录
	public static final String ADD_TO_CONTACT = "addToContact";
	//电话本的id
	public static final String CONTACT_RAW_ID = "contactRawId";


	//名片夹
	//名片夹封面的本地路径
	public static final String IMAGE_PATH = "imagepath";
	//名片夹中名片数量
	public static final String COUNT = "count";//名片夹包含的名片个数
	//名片夹保密(privacy  1表示公开  2表示保密)
	public static final String PRIVACY = "privacy";	//名片的保密状态
	//名片夹中最后一张名片的排序
	public static final String MIDDLE_RESULT = "middleresult";

	//动态相关
	//网络小图的地址(一般为网络图片的地址)
	public static final String IMAGE_SMLLPATH = "imageSmallPath";

	/**
	 * The keys from here to the end go with the news section; several share generic spellings such
	 * as "type", so queries joining tables may need to qualify them.
	 */
	public static final String TARGE_ID = "targetId";
	public static final String TYPE = "type";
	public static final String REQSTATUS = "reqstatus";
	public static final String DISTANCE = "distance";
	public static final String NEWSCOUNT = "newsCount";
}
