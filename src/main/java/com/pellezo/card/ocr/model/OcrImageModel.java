package com.pellezo.card.ocr.model;

/**
 * 图片处理转换数据实体类
 *
 */
public class OcrImageModel {
	/**图片原始数据*/
    public byte[] bytes;
    /**图片原始宽度*/
    public int width;
    /**图片原始高度*/
    public int height;
}
