package com.pellezo.card.http;

import com.yn.framework.system.BuildConfig;

/**
 * 服务器接口地址。每个地址 = BuildConfig.getHost(i) + 路径，在本类第一次使用时
 * （JwApplication.onCreate 设置了域名之后）由当时的域名拼成：
 * 0 接口服务器（https），3 位置服务器 LBS（https），4 上传服务器（https）。
 * 路径按常量名取，如 LBS_NEAR = LBS 服务器的 "lbs/near"。
 */
public class UrlConstants {

    private static final int HOST_API = 0;
    private static final int HOST_LBS = 3;
    private static final int HOST_UPLOAD = 4;

    private static String api(String path) {
        return BuildConfig.getHost(HOST_API) + path;
    }

    private static String lbs(String path) {
        return BuildConfig.getHost(HOST_LBS) + path;
    }

    private static String upload(String path) {
        return BuildConfig.getHost(HOST_UPLOAD) + path;
    }

    // 客户端
    public static final String ACTIVE_CLIENT = api("client/active");
    public static final String BACK_TO_FRONT = api("client/backToFront");
    public static final String LOAD_PIC = api("client/loadPic");

    // 帐号：注册、登录、验证码
    public static final String REQUEST_NEW_LOGIN = api("user/login");
    public static final String LOGOUT = api("user/logout");
    public static final String PHONENUMBER_REGISTER = api("user/register");
    public static final String REQUEST_VERIFY = api("user/verify");
    public static final String REQUEST_IMAGE_CODE = api("user/imageCode");
    public static final String REQUEST_CONFIRM = api("user/confirm");
    public static final String VALIDATE_PASSWORD = api("user/validatePassword");
    public static final String BIND_USERNAME = api("user/bindUsername");
    public static final String CONFIRM_BIND_USERNAME = api("user/confirmBindUsername");
    public static final String GET_ACCOUNTINFO = api("user/accountInfo");
    public static final String UPLOAD_SIGN = api("user/signature");

    // 密码
    public static final String FIND_PASSWORD_NEW = api("password/find");
    public static final String GETPASSWORD_RESETPASSWORD = api("password/reset");
    public static final String GETPASSWORD_RESETPASSWORD_NEW = api("password/resetNew");
    public static final String REQUEST_PASSWORD_FORTHIRD = api("password/forThird");
    public static final String REQUEST_PASSWORD_RESET = api("password/change");

    // 微博帐号
    public static final String BIND_WEIBO = api("weibo/bind");
    public static final String CHANGE_SINAWB = api("weibo/change");
    public static final String UNBIND_WEIBO = api("weibo/unbind");
    public static final String THIRD_INFO_WEIBO = api("weibo/thirdInfo");
    public static final String REQUEST_WB_REGISTER = api("weibo/register");
    public static final String REQUEST_WB_CONFIRM = api("weibo/confirm");
    public static final String REQUEST_WB_LOGIN = api("weibo/login");
    public static final String REQUEST_WB_SEND = api("weibo/send");

    // 设置
    public static final String GET_SETTING = api("setting/get");
    public static final String UPDATE_SETTING = api("setting/update");
    public static final String UPDATE_NOTIFY = api("setting/notify");

    // 名片
    public static final String UPLOAD_CARD = api("card/upload");
    public static final String QUERY_CARD = api("card/query");
    public static final String GET_CARD = api("card/get");
    public static final String CARD_STATUS = api("card/status");
    public static final String COMBINE_CARDS = api("card/combine");
    public static final String EXPORT_CARDS = api("card/export");
    public static final String SHARE_CARD = api("card/share");
    public static final String COLLECT_MY = api("card/collectMy");
    public static final String ALIKE_MY_CARD = api("card/alikeMyCard");
    public static final String SEARCH_BY_MOBILE = api("card/searchByMobile");
    public static final String CARD_INVITE = api("card/invite");
    public static final String EDIT_NEW_CARD_BATCH = api("card/editNewBatch");
    public static final String GET_CREATE_TIME = api("card/createTime");
    public static final String DEL_BATCH = api("card/deleteBatch");
    public static final String GET_CARD_NEWS = api("card/news");
    public static final String GET_MY_NEWS = api("card/myNews");

    // 交换名片
    public static final String SWAP_CARD = api("swap/card");
    public static final String SWAP_BATCH = api("swap/batch");
    public static final String SWAP_CARDR_ESP_BATCH = api("swap/respBatch");

    // 推荐
    public static final String SMART_RECOMMEND = api("recommend/smart");
    public static final String CARD_RECOMMEND = api("recommend/card");

    // 分组、工作经历
    public static final String GET_GROUPS = api("group/list");
    public static final String MODIFY_GROUP_NAME = api("group/modifyName");
    public static final String ADD_WORKINFO = api("work/add");
    public static final String UPDATE_WORKINFO = api("work/update");
    public static final String DEL_WORKINFO = api("work/delete");

    // 通讯录
    public static final String UPLOAD_CONTACTS = api("contact/upload");
    public static final String MATCH_CONTACTS = api("contact/match");
    public static final String DELETE_CONTACTS = api("contact/delete");
    public static final String CONTACT_INVITE = api("contact/invite");

    // 私信、祝福、推送
    public static final String LETTER_LIST = api("chat/offline");
    public static final String CHAT_SEND_MESSAGE = api("chat/send");
    public static final String CHAT_DELETE_MESSAGE = api("chat/delete");
    public static final String CHAT_DELETE_MESSAGE_BATCH = api("chat/deleteBatch");
    public static final String CHAT_OBTAIN_UPDATE_MESSAGE = api("chat/updated");
    public static final String MESSAGE_MARK_AS_READ_SINGLE = api("chat/markRead");
    public static final String MESSAGE_MARK_AS_READ_ALL = api("chat/markAllRead");
    public static final String SHARE_CARD_MESSAGE = api("chat/shareCard");
    public static final String GREET_SEND = api("greet/send");
    public static final String GREET_REPLY_SEND = api("greet/reply");
    public static final String GROUP_MESSAGE = api("greet/group");
    public static final String LOAD_REGARDS = api("greet/regards");
    public static final String GET_TEXT_PUSH = api("push/text");
    public static final String PUSH_CREATE = api("push/create");
    public static final String STATISTICS = api("push/statistics");
    public static final String END_SHARE = api("share/end");

    // 理财活动
    public static final String FINANCING_RECOMMEND = api("licai/recommend");
    public static final String H5_ACTIVITY_DATA = api("licai/activity");

    // 位置服务
    public static final String LBS_NEAR = lbs("lbs/near");
    public static final String LBS_NEAR_PAGE = lbs("lbs/nearPage");
    public static final String LBS_SHAKE = lbs("lbs/shake");
    public static final String LBS_SHAKE_PAGE = lbs("lbs/shakePage");
    public static final String LBS_ERASE = lbs("lbs/erase");
    public static final String HIDE = lbs("lbs/hide");

    // 上传服务器
    public static final String UPLOAD_CARD_V3 = upload("card/v3");
    public static final String UPLOAD_REVERSE_CARD_V3 = upload("card/reverse/v3");
    public static final String CHAT_IMAGE_UPLOAD = upload("chat/image");
    public static final String CHAT_AUDIO_UPLOAD = upload("chat/audio");
}
