package com.pellezo.card.http.model;

/**
 * The current finance activity (LicaiActivityResponse.data), filled by gson: its id and the page
 * to open.
 */
public class LicaiActivityBean {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
