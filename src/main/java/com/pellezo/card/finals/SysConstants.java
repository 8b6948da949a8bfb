package com.pellezo.card.finals;

import com.yn.framework.system.BuildConfig;

/**
 * 系统常量：接口地址、登录方式、编辑限制和几个全局状态。
 * <p>
 * SERVER 是主机设置中的接口主机（com.yn.framework.system.BuildConfig.getHost(0)，以 "/" 结尾），
 * REQUEST_*、EDIT_NEW_CARD 和 MERGE_NEW_CARD 是它上面的各个接口的完整地址（CardService、
 * NetworkCenter 等直接 POST 到这些地址；MessageService 也把其中几个用作 Intent 的 action）。
 * 它们随主机设置而定，由 updateServer() 设置：JwApplication 设好 BuildConfig.HOST 后调用它，
 * 在那之前为空。
 */
public class SysConstants {

	public static String SERVER = "";

	public static String REQUEST_LOGIN;
	public static String REQUEST_VERSION;
	public static String REQUEST_VERSION_DESC;
	public static String REQUEST_WB_SEND;
	public static String REQUEST_MERGE_ACCOUNT;
	public static String REQUEST_BACKTOFRONT;
	public static String REQUEST_SUGGEST;
	public static String REQUEST_UPLOA_UERBEHAVOR_STATICS;
	// 名片
	public static String EDIT_NEW_CARD;
	public static String MERGE_NEW_CARD;
	public static String REQUEST_UPLOAD_MY_CARD;
	public static String REQUEST_SET_MY_CARD;
	public static String REQUEST_UPDATE_CARD;
	public static String REQUEST_UPDATE_ALL;
	public static String REQUEST_DELETE_CARD;
	public static String REQUEST_GET_CARD;
	public static String REQUEST_QUERY_CARD;
	public static String REQUEST_QUERY_SECTION;
	public static String REQUEST_QUERY_UPDATE;
	public static String REQUEST_HANDLE_UPDATEMSG;
	public static String REQUEST_SHARE_CARD;
	public static String REQUEST_ORIGINALPIC;
	public static String REQUEST_GET_RANK;
	public static String REQUEST_GET_SYNC;
	public static String REQUEST_APPLY_SYNC;
	public static String REQUEST_SETPRIVACY;
	public static String REQUEST_USER_PRIVACY;
	// 交换、收藏
	public static String REQUEST_REQUIRE;
	public static String REQUEST_EXCHANGE;
	public static String REQUEST_SWAPCARD;
	public static String REQUEST_SWAPCARD_RESP;
	public static String REQUEST_REF;
	public static String REQUEST_COLLECTMY;
	public static String REQUEST_COLLECTMY_COUNT;
	public static String REQUEST_FCARDS;
	// 分组
	public static String REQUEST_GET_GROUP;
	public static String REQUEST_ADD_GROUP;
	public static String REQUEST_MODIFY_GROUP;
	public static String REQUEST_DEL_GROUP;
	public static String REQUEST_RELATED_GROUP;
	public static String REQUEST_RELATED_MGROUP;
	// 消息、祝福
	public static String REQUEST_MSGC;
	public static String REQUEST_MSG_COUNT_NEW;
	public static String REQUEST_MSG_LIST_NEW;
	public static String REQUEST_DEL_MSG_NEW;
	public static String REQUEST_GET_BLESS;
	public static String REQUEST_GET_GREET;

	/**
	 * Takes the api host of the host setting and builds the request addresses on it.
	 */
	public static void updateServer() {
		SERVER = BuildConfig.getHost(0);

		REQUEST_LOGIN = SERVER + "login";
		REQUEST_VERSION = SERVER + "version";
		REQUEST_VERSION_DESC = SERVER + "versionDesc";
		REQUEST_WB_SEND = SERVER + "weibo/send";
		REQUEST_MERGE_ACCOUNT = SERVER + "mergeAccount";
		REQUEST_BACKTOFRONT = SERVER + "client/backToFront";
		REQUEST_SUGGEST = SERVER + "suggest";
		REQUEST_UPLOA_UERBEHAVOR_STATICS = SERVER + "uploadUserBehaviorStatics";

		EDIT_NEW_CARD = SERVER + "editNewCard";
		MERGE_NEW_CARD = SERVER + "mergeNewCard";
		REQUEST_UPLOAD_MY_CARD = SERVER + "uploadMyCard";
		REQUEST_SET_MY_CARD = SERVER + "setMyCard";
		REQUEST_UPDATE_CARD = SERVER + "updateCard";
		REQUEST_UPDATE_ALL = SERVER + "updateAll";
		REQUEST_DELETE_CARD = SERVER + "deleteCard";
		REQUEST_GET_CARD = SERVER + "card/get";
		REQUEST_QUERY_CARD = SERVER + "card/query";
		REQUEST_QUERY_SECTION = SERVER + "querySection";
		REQUEST_QUERY_UPDATE = SERVER + "queryUpdate";
		REQUEST_HANDLE_UPDATEMSG = SERVER + "handleUpdateMsg";
		REQUEST_SHARE_CARD = SERVER + "shareCard";
		REQUEST_ORIGINALPIC = SERVER + "originalPic";
		REQUEST_GET_RANK = SERVER + "getRank";
		REQUEST_GET_SYNC = SERVER + "getSync";
		REQUEST_APPLY_SYNC = SERVER + "applySync";
		REQUEST_SETPRIVACY = SERVER + "setPrivacy";
		REQUEST_USER_PRIVACY = SERVER + "userPrivacy";

		REQUEST_REQUIRE = SERVER + "requireCard";
		REQUEST_EXCHANGE = SERVER + "exchangeCard";
		REQUEST_SWAPCARD = SERVER + "swapCard";
		REQUEST_SWAPCARD_RESP = SERVER + "swapCardResp";
		REQUEST_REF = SERVER + "ref";
		REQUEST_COLLECTMY = SERVER + "collectMy";
		REQUEST_COLLECTMY_COUNT = SERVER + "collectMyCount";
		REQUEST_FCARDS = SERVER + "fCards";

		REQUEST_GET_GROUP = SERVER + "group/list";
		REQUEST_ADD_GROUP = SERVER + "addGroup";
		REQUEST_MODIFY_GROUP = SERVER + "modifyGroup";
		REQUEST_DEL_GROUP = SERVER + "delGroup";
		REQUEST_RELATED_GROUP = SERVER + "relatedGroup";
		REQUEST_RELATED_MGROUP = SERVER + "relatedMGroup";

		REQUEST_MSGC = SERVER + "msgCount";
		REQUEST_MSG_COUNT_NEW = SERVER + "msgCountNew";
		REQUEST_MSG_LIST_NEW = SERVER + "msgListNew";
		REQUEST_DEL_MSG_NEW = SERVER + "delMsgNew";
		REQUEST_GET_BLESS = SERVER + "getBless";
		REQUEST_GET_GREET = SERVER + "getGreet";
	}

	/**
	 * 登录方式，与设置 "loginMode" 中的数字相同（"5" 是试用，见 LoginMode）。
	 * 帐号登录（手机号或邮箱）记为 1。
	 */
	public static final int LOGIN_STATE_MOBILE = 1;
	public static final int LOGIN_STATE_EMAIL = 2;
	public static final int LOGIN_STATE_SINA = 3;
	public static final int LOGIN_STATE_SINA_MOBILE = 4;
	public static final int LOGIN_STATE_SINA_EMAIL = 6;

	/** 我的名片替换检查的结果（Common.mb_replaceMycard） */
	public static final int MYCARD_REPLACE_INIT = 0;
	public static final int MYCARD_REPLACED = 1;
	public static final int MYCARD_REPLACE_CHECK = 2;

	/** 编辑名片时每种信息最多的条数 */
	public static final int MAX_MOBILE_COUNT = 5;
	public static final int MAX_WORK_NUMBER_COUNT = 5;
	public static final int MAX_EMAIL_COUNT = 5;
	public static final int MAX_TITLE_COUNT = 5;
	public static final int MAX_COMPANY_COUNT = 5;
	public static final int MAX_DEP_COUNT = 5;
	public static final int MAX_ADDRESS_COUNT = 5;

	/** 姓名、公司和职位的长度（Tool.length）限制 */
	public static final int MIN_COMPANY_NAME_LEN = 1;
	public static final int MAX_COMPANY_NAME_LEN = 100;
	public static final int MAX_POSITION_NAME_LEN = 60;
	/** 名片详情一行能显示的字节数（GBK），更长的内容点开后显示全文 */
	public static final int MAX_LABLE_LEN = 24;

	/** 多个分组 id 之间的分隔符 */
	public static final String GROUP_SEPARATOR = ",";

	/** 本地文件的 url 前缀 */
	public static final String FILEHEAD = "file://";

	/** 从祝福模板打开祝福编辑时带的 "from" */
	public static final String M_FROM = "bless_template";

	/** 长时间没有打开应用时提醒：最后一次使用后的第几天、几点 */
	public static final int ALARM_REMINDER_DAY = 3;
	public static final int ALARM_REMINDER_HOUR_IN_DAY = 20;

	/** 正在聊天 */
	public static boolean isChating = false;
	/** 当前聊天对方的名片 id */
	public static String chatCardId = "";
	/** 刚删除的名片 id */
	public static String deleteChatCardId = "";
	/** 待上传的名片图片 id，"-1" 表示没有 */
	public static String waitUpImageId = "-1";
}
