/*
 * Long-press-capable image view that shows a network image. Each load first restores the drawable
 * captured at construction, records the URL and starts ImageLoader with a handler. The handler
 * applies a result only when its URL still matches the current one, ignoring case, so a slower
 * earlier request cannot replace a newer image. It then notifies the optional listener.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pellezo.card.cache.ImageLoader;
import com.pellezo.card.cache.ImageLoaderHandler;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.LongPressClickView;

/**
 * 可以手势缩放展示网络大图
 *
 */
public class GestureWebImageView extends LongPressClickView {

	/**
	 * Field initialisers run after the superclass constructor, so this holds whatever drawable
	 * that constructor set; it is restored before every load.
	 */
	private Drawable defaultDrawable = getDrawable();
	private OnImageDownloadListener mOnImageDownloadListener;
	
	public GestureWebImageView(Context context) {
		this(context, null);
	}

	public GestureWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String mImageUrl;

	public void loadImage(String url) {
		// Clearing the listener stops a callback left by an earlier loadImageWithProgress from
		// firing for this URL.
		mOnImageDownloadListener = null;
		if (defaultDrawable != null)
			setImageDrawable(defaultDrawable);
		mImageUrl = url;

		// This path skips the request when there is no network; loadImageWithProgress makes no
		// such check and passes 2048, 2048 to ImageLoader.
		if (!TextUtils.isEmpty(mImageUrl) && Tool.hasInternet(getContext())) {
			ImageLoader.start(mImageUrl, new WebImageViewHandler());
		}
	}
	
	/**
	 * 下载图片，完成后通过监听器回调
	 * @param url
	 * @param listener 图片下载到本地后的回调，参数bitmap为读取到的原始图像
	 */
	public void loadImageWithProgress(String url, OnImageDownloadListener listener) {
		mOnImageDownloadListener = listener;
		if (defaultDrawable != null)
			setImageDrawable(defaultDrawable);
		mImageUrl = url;

		if (!TextUtils.isEmpty(mImageUrl)) {
			ImageLoader.start(mImageUrl, 2048, 2048, new WebImageViewHandler());
		}
	}
	
	
	/**
	 * 图片加载完成后的回调，外界可以在此实现自己对bitmap的处理。
	 * 只有加载完成的url与当前url一致时才会回调，外界不需要再核对url。
	 *
	 */
	public interface OnImageDownloadListener{
		/**
		 * @param bitmap 读入的原始位图
		 */
		public void onImageDownloadFinish(Bitmap bitmap);
	}

	private class WebImageViewHandler extends ImageLoaderHandler {

		@Override
		protected boolean handleImageLoaded(String url, Bitmap bitmap) {
			if (url.equalsIgnoreCase(mImageUrl)) {
				if (bitmap != null) {
					// A null bitmap keeps the default drawable, but the listener still receives
					// null.
					setImageBitmapReset(bitmap, true);
				}
				if(mOnImageDownloadListener != null){
					mOnImageDownloadListener.onImageDownloadFinish(bitmap);
				}
			}
			return false;
		}
	}

}
