/*
 * String codes that name the page a card action came from, held as public static strings rather
 * than constants, so they can be reassigned at run time. Codes 1 to 10 cover card detail, message
 * recommendation, card update, nearby, shake, card list, new card, collection and phone-contact
 * pages. Codes 21 to 30 follow view-controller names.
 */
package com.pellezo.card.entity;

public class Refer {
    /**
     * 来自名片详情页面
     */
    public static String REFER_CARD_DETAIL = "1";
    
    /**
     * 来自消息推荐页面
     */
    public static String REFER_MESSAGE_RECOMMEND = "2";
    
    /**
     * 来自名片更新页面
     */
    public static String REFER_CARD_UPDATE = "3";
    
    /**
     * 来自附近的人页面
     */
    public static String REFER_NEARBY = "4";
    
    /**
     * 来自摇一摇页面
     */
    public static String REFER_SHAKE = "5";
    /**
     * 来自名片夹页面
     */
    public static String REFER_CARDS = "6";
    
    /**
     * 来自新增名片页面
     */
    public static String REFER_PHONE_NUM = "7";
    /**
     * 来自名片收藏页面
     */
    public static String REFER_COLLECTION = "8";
    
    /**
     * 来自我的名片收藏页面
     */
    public static String REFER_COLLECTION_ME = "9";
    
  //来自新增名片页面
    public static String REEFR_PHONE_CONTACT = "10";
    
    /**
     * The numbering skips 11 to 20 and resumes here at 21, then runs consecutively to 30 in the
     * lines below.
     */
    public static String RecommendDetailViewCtrl = "21";
    
    
    public static String ExchangeCardViewCtrl = "22";
    
    public static String HasDisposeViewCtrl = "23";
    
    public static String SaveSuccessViewCtrl ="24" ;
    public static String MyNewCardViewCtrl = "25" ;
    public static String NewJoinedFriendsViewCtrl = "26" ;
    public static String HasDisposeDetailViewCtrl = "27";
    public static String NearDetailViewCtrl = "28";
    public static String NewJoinedFriendsDetailViewCtrl = "29";
    public static String SaveSuccessDetailViewCtrl = "30";
}
