/*
 * Holds shared DisplayImageOptions presets for Universal Image Loader, one per kind of image in
 * the app. Each preset uses a single placeholder drawable for loading, an empty Uri and failure,
 * caches in memory and on disk, and decodes as RGB_565, which takes 2 bytes per pixel instead of
 * the 4 of ARGB_8888 and has no alpha. All presets are built once when the class initializes.
 * Every preset but PROFILE_AVATAR posts through the main-looper handler, and CHAT_IMAGE also
 * rounds its corners with a radius from Tool.dip2px applied to the application context at that
 * moment.
 */
package com.pellezo.card;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 该类用于初始化网络图片加载工具 UniversalImageLoader的配置工厂
 */
public class ImageLoadConfigFactory {
	/**
	 * Bound to the main looper, so display work the loader posts through this handler runs on the
	 * UI thread, whatever thread started the load.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	//个人资料头像
    public static final DisplayImageOptions PROFILE_AVATAR = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.d_touxiang)
    	.showImageForEmptyUri(R.drawable.d_touxiang)
		.showImageOnFail(R.drawable.d_touxiang)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    
	//个人头像
    public static final DisplayImageOptions AVATAR = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.d_touxiang)
	.showImageForEmptyUri(R.drawable.d_touxiang)
	.showImageOnFail(R.drawable.d_touxiang)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.handler(mHandler)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
    
    
    //小助手
    public static final DisplayImageOptions CLERKAVATAR = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.jv_clerk)
	.showImageForEmptyUri(R.drawable.jv_clerk)
	.showImageOnFail(R.drawable.jv_clerk)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.handler(mHandler)	
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
    
    //名片头像
    public static final DisplayImageOptions CARDAVATAR = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.d_card)
	.showImageForEmptyUri(R.drawable.d_card)
	.showImageOnFail(R.drawable.d_card)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.handler(mHandler)	
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
    
    /**
     * 用于加载主页图片
     */
	public static final DisplayImageOptions FEED_IMAGE = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic)
		.showImageForEmptyUri(R.drawable.default_pic)
		.showImageOnFail(R.drawable.default_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.handler(mHandler)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    
	/**
	 * 用于加载会话图片
	 */
	public static final DisplayImageOptions CHAT_IMAGE = new DisplayImageOptions.Builder()	
		.showImageOnLoading(R.drawable.chat_defaultpic)//正在加载
		.displayer(new RoundedBitmapDisplayer(Tool.dip2px(JwApplication.getAppContext(),4)))
		.showImageForEmptyUri(R.drawable.chat_defaultpic)//加载uri为空
		.showImageOnFail(R.drawable.chat_defaultpic)//加载失败
		.cacheInMemory(true)
		.handler(mHandler)
		.cacheOnDisk(true)//加载到硬盘
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	/**
	 * 用于加载聊天图库图片
	 */
	public static final DisplayImageOptions GALLERY_IMAGE = new DisplayImageOptions.Builder()	
		.showImageOnLoading(R.drawable.pictures_no)
		.showImageForEmptyUri(R.drawable.pictures_no)
		.showImageOnFail(R.drawable.pictures_no)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.handler(mHandler)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();  
	
	
	/**
	 * Same settings as FEED_IMAGE except for its placeholder drawable.
	 */
	public static final DisplayImageOptions LICAI_IMAGE = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.licai_tuijian)
	.showImageForEmptyUri(R.drawable.licai_tuijian)
	.showImageOnFail(R.drawable.licai_tuijian)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.handler(mHandler)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

}
