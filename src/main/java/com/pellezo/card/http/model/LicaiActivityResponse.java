/*
 * Response whose only payload is a LicaiActivityBean, held in data and exposed through its getter
 * and setter.
 */
package com.pellezo.card.http.model;

public class LicaiActivityResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private LicaiActivityBean data;

	public LicaiActivityBean getData() {
		return data;
	}

	public void setData(LicaiActivityBean data) {
		this.data = data;
	}
}
