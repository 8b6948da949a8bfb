/*
 * Describes a session-keyed call to the place.getEvaluationComments REST method. The annotated
 * fields name its parameters. user_id and id are fixed by the constructor, while the paging, sort
 * and filter values can be adjusted through setters before the request is sent.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.getEvaluationComments")
public class GetEvaluationCommentsRequest extends
		RequestBase<GetEvaluationCommentsResponse> {

	@RequiredParam("user_id")
	private int userId;

	@RequiredParam("id")
	private long id;

	/**
	 * Paging starts at page 1 with 20 items per page unless a setter changes it. No bound is
	 * enforced, so zero or negative values pass through unchanged.
	 */
	@OptionalParam("page")
	private int page = 1;

	@OptionalParam("page_size")
	private int pageSize = 20;

	/**
	 * sort, excludeList and withEvaluation are boxed and stay null until set, unlike the primitive
	 * paging fields, which always hold a number.
	 */
	@OptionalParam("sort")
	private Integer sort;
	
	@OptionalParam("exclude_list")
	private Integer excludeList;
	
	@OptionalParam("with_evaluation")
	private Integer withEvaluation;

	public GetEvaluationCommentsRequest(int userId, long id) {
		super();
		this.userId = userId;
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public long getId() {
		return id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getExcludeList() {
		return excludeList;
	}

	public void setExcludeList(Integer excludeList) {
		this.excludeList = excludeList;
	}

	public Integer getWithEvaluation() {
		return withEvaluation;
	}

	public void setWithEvaluation(Integer withEvaluation) {
		this.withEvaluation = withEvaluation;
	}

}
