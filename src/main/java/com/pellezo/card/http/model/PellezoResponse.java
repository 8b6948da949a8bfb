package com.pellezo.card.http.model;

public class PellezoResponse extends BaseResponse {

	private ResponseDataBean data;

	/**
	 * Returns null until setData is called; no empty default is substituted.
	 */
	public ResponseDataBean getData() {
		return data;
	}

	public void setData(ResponseDataBean data) {
		this.data = data;
	}

}
