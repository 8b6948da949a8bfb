/*
 * Describes a deprecated call to place.getPoiBaseInfoByPid that may be sent with or without a
 * session key. pid and ubb are required and fixed by the constructor. Only the optional radius can
 * be changed afterwards, and it stays null until set.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@OptionalSessionKey
@Deprecated
@RestMethodName("place.getPoiBaseInfoByPid")
public class GetPoiBaseInfoByPIDRequest extends
		RequestBase<GetPoiBaseInfoByPIDResponse> {

	@RequiredParam("ubb")
	private int ubb;

	@OptionalParam("radius")
	private Integer radius;

	@RequiredParam("pid")
	private String pid;

	public Integer getRadius() {
		return radius;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public String getPid() {
		return pid;
	}

	public int getUbb() {
		return ubb;
	}

	public GetPoiBaseInfoByPIDRequest(String pid, int ubb) {
		this.pid = pid;
		this.ubb = ubb;
	}
}
