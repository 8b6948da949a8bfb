/*
 * Describes a session-keyed call to place.getNearByFeeds in which every parameter is optional.
 * Each of the three constructors fills one way of locating the feeds: integer GPS coordinates with
 * a deflection flag, a pid, or a latlon string with a request time. Each leaves the other location
 * fields at null or 0. Every field has a setter, so a caller can mix forms after construction.
 * ubb, page and page_size start at 1, 1 and 10.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.getNearByFeeds")
public class GetNearByFeedsRequest extends RequestBase<GetNearByFeedsResponse> {

	/**
	 * ubb
	 * */
	@OptionalParam("ubb")
	private int ubb = 1;

	/**
	 * page
	 */
	@OptionalParam("page")
	private int page = 1;

	/**
	 * page_size
	 */
	@OptionalParam("page_size")
	private int pageSize = 10;

	/**
	 * radius 范围
	 */
	@OptionalParam("radius")
	private Integer radius;

	/**
	 * request_time，与 latlon 一起使用
	 */
	@OptionalParam("request_time")
	private long requestTime;

	/**
	 * lon_gps
	 */
	@OptionalParam("lon_gps")
	private long gpsLon;

	/**
	 * lat_gps
	 */
	@OptionalParam("lat_gps")
	private long gpsLat;

	/**
	 * latlon，与 request_time 一起使用
	 */
	@OptionalParam("latlon")
	private String latlon;

	/**
	 * d 坐标是否需要偏转
	 */
	@OptionalParam("d")
	private Integer d;

	/**
	 * pid
	 */
	@OptionalParam("pid")
	private String pid;

	/** 只使用经纬度 */
	public GetNearByFeedsRequest(long gpsLon, long gpsLat, int deflect) {
		// Only this constructor sets d; the other two leave it null. Here requestTime stays 0, and
		// latlon and pid stay null.
		super();
		this.gpsLat = gpsLat;
		this.gpsLon = gpsLon;
		this.d = deflect;
	}

	/** 依据pid查询 */
	public GetNearByFeedsRequest(String pid) {
		// The pid form sets nothing else, so gpsLon, gpsLat and requestTime are 0, and d, radius
		// and latlon are null.
		super();
		this.pid = pid;
	}

	/**
	 * 使用latlon和request_time 查询
	 */
	public GetNearByFeedsRequest(String latlon, long requestTime) {
		// gpsLon and gpsLat remain 0 here, and d stays null unless setD is called.
		super();
		this.latlon = latlon;
		this.requestTime = requestTime;
	}

	public long getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(long gpsLat) {
		this.gpsLat = gpsLat;
	}

	public long getGpsLon() {
		return gpsLon;
	}

	public void setGpsLon(long gpsLon) {
		this.gpsLon = gpsLon;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getUbb() {
		return ubb;
	}

	public void setUbb(int ubb) {
		this.ubb = ubb;
	}

	public String getLatlon() {
		return latlon;
	}

	public void setLatlon(String latlon) {
		this.latlon = latlon;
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

	public Integer getRadius() {
		return radius;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public Integer getD() {
		return d;
	}

	public void setD(Integer d) {
		this.d = d;
	}

}
