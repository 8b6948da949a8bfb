/*
 * One page of recommended cards: the RecommendCard list plus a page count and a total count, each
 * stored by its setter and returned unchanged.
 */
package com.pellezo.card.http.model;

import com.pellezo.card.entity.RecommendCard;

import java.util.List;

public class RecommendResponseBean {
	private int pageCount;
	private int totalconut;
	private List<RecommendCard> list;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalconut() {
		return totalconut;
	}

	public void setTotalconut(int totalconut) {
		this.totalconut = totalconut;
	}

	public List<RecommendCard> getList() {
		return list;
	}

	public void setList(List<RecommendCard> list) {
		this.list = list;
	}

}
