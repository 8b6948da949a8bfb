/*
 * Defines a base event class that carries only string keys for screen actions such as switching
 * tabs, closing pages and refreshing views; the account and data change event classes in this
 * package extend it, so they inherit these keys.
 */
package com.pellezo.card.event;

/**
 * Has no fields or methods beyond the constants, so an instance carries no data of its own.
 */
public class SimpleEvent {
    /**
     * 切换标签页
     */
    public static final String CHANGE_TAB = "change_tab";

    /**
     * 消息界面更新
     */
    public static final String MESSAGE_UPDATE = "message_activity_update";

    /**
     * 关闭登录页面和注册页面
     */
    public static final String MESSAGE_CLOSE_LOGIN_ACTIVITY = "close_login_activity";


    /**
     * 关闭图片页面
     */
    public static final String MESSAGE_CLOSE_IMAGE_ACTIVITY = "close_image_activity";
    /**
     * 关闭导航页面
     */
    public static final String MESSAGE_CLOSE_NAVIGAT = "close_navigat_activity";

    /**
     * 通知移除请求消息.
     */
    public static final String MESSAGE_REMOVE_REQ_MESSAGE = "remove_req_messages";

    /**
     * 通知更新动态视图
     */
    public static final String UPDATE_NEWS_VIEW = "update_news_view";

    /**
     * 名片交换
     */
    public static final String SWAP_CARD = "swap_card";

    /**
     * Fields of an interface are implicitly public, static and final, so these keys behave like
     * the class constants above, only grouped under one name.
     */
    public interface MainActivityEvent {
        /**
         * 查找交换位置
         */
        String FIND_SWAP_POSITION = "findswapposition";
        /**
         * 立即退出批量操作模式
         */
        String EXIT_BULK_OPERATOR_MODE_ATONCE = "exitBulkOperatorModeAtOnce";
        /**
         * 识别我的名片成功
         */
        String RECOGNIZE_MYCARD_SUCCESS = "recognizemycardsuccess";

        /**
         * 加载祝福列表
         */
        String GET_BLESS_LIST = "getBlessList";

        /**
         * 手动加载消息
         */
        String LOAD_MESSAGE_MANUAL = "loadMessagemanual";

        /**
         * 非手动加载消息
         */
        String LOAD_MESSAGE_NOT_MANUAL = "loadMessagenotmanual";

    }
}
