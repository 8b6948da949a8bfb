/*
 * Response carrying a news count and a flag for whether news exists. Both fields are public, so
 * the accessors are not the only way in.
 */
package com.pellezo.card.http.model;

public class NewsResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHaveNews() {
		return haveNews;
	}

	public void setHaveNews(boolean haveNews) {
		this.haveNews = haveNews;
	}

	public int count;
	public boolean haveNews;

}
