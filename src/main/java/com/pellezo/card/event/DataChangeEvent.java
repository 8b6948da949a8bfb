package com.pellezo.card.event;

/**
 * 数据更改
 */
public class DataChangeEvent extends SimpleEvent {

    /**
     * 名片更改
     */
    public static class CardChangeEvent extends DataChangeEvent {

    }

    /**
     * 自己名片更改
     */
    public static class MyCardChangeEvent extends CardChangeEvent {

    }

    /**
     * 自己头像更改
     */
    public static class MyPhotoChangeEvent extends MyCardChangeEvent {

    }

    /**
     * 图片数据更改
     */
    public static class ImageChangeEvent extends DataChangeEvent {

    }

    /**
     * 消息数据更改
     */
    public static class MessageChangeEvent extends DataChangeEvent {

    }
}
