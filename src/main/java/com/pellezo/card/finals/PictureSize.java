/*
 * Pixel sizes for card, rotated and message images.
 */
package com.pellezo.card.finals;

/**
 * 图片尺寸常量
 */
public interface PictureSize {
	/**
	 * 裁剪宽高比
	 */
	int S_ASPECTX = 1;
	/**
	 * Paired with S_ASPECTX for a 1:1 crop ratio.
	 */
	int S_ASPECTY = 1;
	/**
	 * 名片图片高度
	 */
	int S_CARD_HEIGHT = 1024;
	/**
	 * 名片图片宽度
	 */
	int S_CARD_WIDTH = 1024;
	/**
	 * 旋转图片高度
	 */
	int S_ROTATE_HEIGHT = 512;
	/**
	 * 旋转图片宽度
	 */
	int S_ROTATE_WIDTH = 512;
	/**
	 * Equal to S_OUTPUTY, giving a square 320 by 320 output.
	 */
	int S_OUTPUTX = 320;
	int S_OUTPUTY = 320;
	/**
	 * 消息图片高度
	 */
	int S_MESSAGE_HEIGHT = 600;
	/**
	 * 消息图片宽度
	 */
	int S_MESSAGE_WIDTH = 800;
}
