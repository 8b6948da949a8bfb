/*
 * Describes the place.getCheckinComments call. The constructor sets the required id and uid, and
 * the optional paging, sorting and filter values are changed through setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 获取用户签到内容的评论
 *
 */
@RestMethodName("place.getCheckinComments")
public class GetCheckinCommentsRequest extends
		RequestBase<GetCheckinCommentsResponse> {

	@RequiredParam("id")
	private long id;

	@RequiredParam("uid")
	private int uid;

	/**
	 * page and pageSize are primitives with defaults 1 and 10, so they always hold a value. For
	 * example, new GetCheckinCommentsRequest(5L, 7) followed by setPage(2) gives page 2 with
	 * page_size 10.
	 */
	@OptionalParam("page")
	private int page = 1;

	@OptionalParam("page_size")
	private int pageSize = 10;

	/**
	 * These three are boxed and stay null until their setters run.
	 */
	@OptionalParam("sort")
	private Integer sort;

	@OptionalParam("exclude_list")
	private Integer excludeList;

	@OptionalParam("with_pci")
	private Integer withPci;

	public GetCheckinCommentsRequest(long id, int uid) {
		super();
		this.id = id;
		this.uid = uid;
	}

	public long getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Any int is accepted, including 0 or negative values.
	 */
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

	public Integer getWithPci() {
		return withPci;
	}

	public void setWithPci(Integer withPci) {
		this.withPci = withPci;
	}
}
