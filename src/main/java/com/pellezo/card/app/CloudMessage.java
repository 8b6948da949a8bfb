package com.pellezo.card.app;

import java.io.Serializable;

/**
 * 名片云端识别进度的消息，由 MessageSender 发出，MessageReceiver 接收。
 * status 由发送方给出，例如 1 上传中，4 云端识别成功，5 识别失败。
 */
public class CloudMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCardId;
    private String mImageId;
    private String mImageType;
    private int mStatus;

    public CloudMessage(String cardId, String imageId, String imageType, int status) {
        mCardId = cardId;
        mImageId = imageId;
        mImageType = imageType;
        mStatus = status;
    }

    public String getCardId() {
        return mCardId;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "CloudMessage[card=" + mCardId + ", image=" + mImageId + ", type=" + mImageType
                + ", status=" + mStatus + "]";
    }
}
