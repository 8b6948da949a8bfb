/*
 * Holds the WeChat app id that WeChat registers its API client with.
 */
package com.pellezo.cardmj.weixin;

public class WeixinConfig {

	//微信
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
