package com.pellezo.card.model.camera;

/**
 * 送去云识别的一张名片：正面和反面照片的本地路径（没有反面时为 null）。
 */
public class CloudCardModel {

    public String frontUrl;
    public String backUrl;

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }
}
