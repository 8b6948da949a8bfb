/*
 * Delivers a bitmap fetched from the network together with its URL.
 */
package com.pellezo.card.tool;

import android.graphics.Bitmap;

/**
 * 
 * @desc 当图片从网络中下载回来后用到的回调接口
 */
public interface ImageLoadedCallback {
	public void imageLoaded(String url, Bitmap imageDrawable);
}
