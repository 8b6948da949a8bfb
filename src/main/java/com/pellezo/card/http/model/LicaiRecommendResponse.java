/*
 * Response whose only payload is a LicaiDataBean, held in data and exposed through its getter and
 * setter.
 */
package com.pellezo.card.http.model;

public class LicaiRecommendResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private LicaiDataBean data;

	public LicaiDataBean getData() {
		return data;
	}

	public void setData(LicaiDataBean data) {
		this.data = data;
	}
}
