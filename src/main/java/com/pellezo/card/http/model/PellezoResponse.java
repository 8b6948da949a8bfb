package com.pellezo.card.http.model;

public class PellezoResponse extends BaseResponse {

	private ResponseDataBean data;
	/** the address of an uploaded file (chat voice and picture uploads answer with it) */
	private String url;

	/**
	 * Returns null until setData is called; no empty default is substituted.
	 */
	public ResponseDataBean getData() {
		return data;
	}

	public void setData(ResponseDataBean data) {
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

}
