/*
 * Shared constants for the card detail screen: one intent extra key and integer codes for dialogs
 * and item actions. The abstract class holds nothing else.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;

/**
 * 描述：名片详情页
 */
@SuppressLint("InflateParams")
public abstract class CardDetail {

    /**
     * 从名片夹点进来数据
     */
    public static final String FROM_CARD_DETAIL = "from_card_detail";
    //云识别弹窗提示
    public static final int DIALOG_CLOUD_RECOGNIZE = 10002;
    public static final int ITEM_ACTION = 1;
    public static final int QQ = 2;
    public static final int DIALOG_NO_MOBILE = 10001;
    public static final int DIALOG_ILIEGAL_MOBILE = 10011;
    public static final int MYINFO_NOT_COMPLETE = 10012;// 完善我的信息，以向好友展示你的个人魅力

}
