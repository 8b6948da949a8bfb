package com.pellezo.card.http.model;

/**
 * The bound Weibo account (ResponseDataBean.sinaWeibo), filled by gson: its nick name and the url
 * of its page.
 */
public class WeiboInfoBean {

	private String nickName;
	private String url;

	public String getNickName() {
		return nickName;
	}

	public String getUrl() {
		return url;
	}
}
