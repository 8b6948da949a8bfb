/*
 * Holds sharing and login entry points for an Activity, using Umeng share types and the WeChat API
 * type. Login calls pass through load, which only rejects a null listener, and share forwards to
 * startShareSina; many platform methods have empty bodies. wechatFileShare decodes a local image
 * at reduced size and passes it to wechatShare, which stores it in the static BITMAP. getUMImage
 * turns a Bitmap, a URL or a file path into a UMImage.
 */
package com.pellezo.card.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Map;

public class ShareOrLoad {
	
	private Activity mActivity = null;
	private OnShareListener mOnShareListener = null;

	public ShareOrLoad(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Static, so the bitmap last set by wechatShare is shared by every instance and outlives the
	 * instance that set it.
	 */
	static public Bitmap BITMAP = null;
	
	public void initShare() {
		addQQQZonePlatform();//QQ
	}

	/**
	 * 初始化登录的控制器
	 */
	public void initLoad() {
	}
	
	public void LoadExit(){
		weixinExit();
	} 

	public void weixinExit() {

	}
	
	/**
	 * 微信登录
	 * @param onLoadListener
	 */
	public void weixinLoad(OnLoadListener onLoadListener) {
		load(SHARE_MEDIA.WEIXIN, onLoadListener);
	}

	/**
	 * qq登录
	 * @param onLoadListener
	 */
	public void qqLoad(OnLoadListener onLoadListener) {
		load(SHARE_MEDIA.QQ, onLoadListener);
	}

	/**
	 * 新浪登录
	 * @param onLoadListener
	 */
	public void sinaLoad(OnLoadListener onLoadListener) {
		load(SHARE_MEDIA.SINA, onLoadListener);
	}

	private void load(SHARE_MEDIA platform,
			final OnLoadListener onLoadListener) {
		// A null listener throws NullPointerException; the platform argument is not read.
		if (onLoadListener == null)
			throw new NullPointerException("OnLoadListener 不可以是空");
	}

	private SHARE_MEDIA mShareMedia;

	/**
	 * 添加QQ平台登录
	 */
	public void addQQQZonePlatform() {

	}

	/**
	 * 添加新浪
	 */
	public void addSinaPlatform() {
	}
	
	private static final String SHARE = "com.umeng.share";
	private static final String LOAD = "com.umeng.login";

	public void onDestroy(){
	}

	public void share(String targeturl, String shareContent, String title, Object shareImageUrl){
		startShareSina(targeturl, shareContent, title, shareImageUrl);
	}


	private IWXAPI wxApi;

	private void wechatFileShare(int wxShareType, final String targeturl,
			final String shareContent, final String title, String shareImageUrl) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 设为 true 只获取图片大小
		Bitmap bitmap = null;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(shareImageUrl, options);

		// A 200x150 image gets a sample size of 2 and decodes near 100x75. A 1200x900 image gets
		// 1200/300 = 4, about 300x225. A 450x200 image gets 450/300 = 1, so it stays full size.
		if (options.outWidth < 300 && options.outHeight < 300) {
			options.inSampleSize = 2;
		} else {
			int longerSide = (options.outWidth > options.outHeight ? options.outWidth
					: options.outHeight);

			options.inSampleSize = longerSide / 300;// 例如返回值为4，则采样率为1/4
		}
		// Must be reset before the real decode; otherwise the second call would also return only
		// bounds.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(shareImageUrl, options);
		wechatShare(wxShareType, targeturl, shareContent, title, bitmap);
	}

	private void wechatShare(int wxShareType,
			final String targeturl, 
			final String shareContent, 
			final String title,
			Bitmap shareBitmap) {

		BITMAP = shareBitmap;
	}

	
	/**
	 * 分享到sina微博
	 */
	public void startShareSina(String targeturl, String shareContent, String title, Object shareImageUrl) {
	}
		
	/**
	 * 获取分享用的图片
	 * 
	 * @return
	 */

	private UMImage getUMImage(Object shareImageUrl) {
		UMImage umImage = null;
		// A null input gives a null image, a Bitmap is wrapped directly, and a String becomes a
		// URL or a file. Any other type throws IllegalArgumentException.
		if (shareImageUrl == null) {
			umImage = null;
		} else if (shareImageUrl instanceof Bitmap) {
			umImage = new UMImage(mActivity, (Bitmap) shareImageUrl);
		} else if (shareImageUrl instanceof String) {
			String imageUrl = shareImageUrl.toString();
			// Uses contains rather than startsWith, so a local path with "http" anywhere in it,
			// such as "/sdcard/http.png", is treated as a URL.
			if (imageUrl.contains("http")) {
				umImage = new UMImage(mActivity, imageUrl);
			} else {
				umImage = new UMImage(mActivity, new File(imageUrl));
			}
		} else {
			throw new IllegalArgumentException(
					"传入的share对象里面的ImageView 只是能是bitmap、网址和本地的图片地址");
		}
		return umImage;
	}

	public void startShareQQContent(String targeturl, String shareContent, String title, Object shareImageUrl) {
	}

	public void showShareView() {
	}

	public void setOnShareListener(OnShareListener onShareListener) {
		mOnShareListener = onShareListener;
	}

	public interface OnShareListener {
		void onShareSuccess(SHARE_MEDIA platform);

		void onShareFail();
	}
	
	public interface OnLoadListener {
		void onLoadSinaSuccess(Map<String, Object> userInfo);
		void onLoadQQSuccess(Map<String, Object> userInfo);

		void onCancel();

		void onLoadFail();
	}
	
	/**
	 * 调用该方法时需要在onActivityResult方法内调用
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void sinaLoadActivityForResult(int requestCode, int resultCode, Intent data) {

	}
	
}
