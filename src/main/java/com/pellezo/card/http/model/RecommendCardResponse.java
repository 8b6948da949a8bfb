/*
 * Response wrapping a RecommendResponseBean, which holds a RecommendCard list together with page
 * and total counts.
 */
package com.pellezo.card.http.model;

public class RecommendCardResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private RecommendResponseBean data;

	public RecommendResponseBean getData() {
		return data;
	}

	public void setData(RecommendResponseBean data) {
		this.data = data;
	}

}
