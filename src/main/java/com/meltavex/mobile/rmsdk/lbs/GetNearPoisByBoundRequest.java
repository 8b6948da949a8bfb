/*
 * Models the request for the lbs.getNearPoisByBound method, marked NoSessionKey, and ties it to
 * GetNearPoisByBoundResponse through the RequestBase type argument. The four box corners are
 * required, so the only constructor takes all of them. Keyword, paging, height, width and zoom are
 * optional and set afterwards through setters. Every accessor reads or writes one field directly,
 * with no checks.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.annotations.NoSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * LBS模块
 * 根据边框范围获取周边POI列表
 */
@RestMethodName("lbs.getNearPoisByBound")
@NoSessionKey
public class GetNearPoisByBoundRequest extends RequestBase<GetNearPoisByBoundResponse>{
	
	/**
	 * The box is given by two corners, left-up and right-down, each as a longitude and latitude
	 * pair of primitive longs, so none of the four can ever be null.
	 */
	@RequiredParam("longitudeLeftUp")
	private long longitudeLeftUp;
	
	@RequiredParam("latitudeLeftUp")
	private long latitudeLeftUp;
	
	@RequiredParam("longitudeRightDown")
	private long longitudeRightDown;
	
	@RequiredParam("latitudeRightDown")
	private long latitudeRightDown;
	
	/**
	 * Stays null unless setKeyWord is called, because no default is assigned.
	 */
	@OptionalParam("keyWord")
	private String keyWord;
	
	/**
	 * Paging starts at page 1 with 10 items per page. Being primitive, both fields always carry a
	 * value even if their setters are never called.
	 */
	@OptionalParam("pageNo")
	private int pageNo = 1;
	
	@OptionalParam("pageLimit")
	private int pageLimit = 10;
	
	/**
	 * These are boxed Integers, unlike the paging fields, so each stays null until its own setter
	 * runs.
	 */
	@OptionalParam("height")
	private Integer height;
	
	@OptionalParam("width")
	private Integer width;
	
	@OptionalParam("zoom")
	private Integer zoom;
	
	/**
	 * @param longitudeLeftUp 边框左上角经度
	 * @param latitudeLeftUp  边框左上角纬度
	 * @param longitudeRightDown 边框右下角经度
	 * @param latitudeRightDown 边框右下角纬度
	 */
	public GetNearPoisByBoundRequest(long longitudeLeftUp, long latitudeLeftUp, long longitudeRightDown, long latitudeRightDown) {
		// Argument order is longitude then latitude, first for the left-up corner and then for the
		// right-down corner. All four share the type long, so a swapped pair compiles and silently
		// describes a different box.
		super();
		this.longitudeLeftUp = longitudeLeftUp;
		this.latitudeLeftUp = latitudeLeftUp;
		this.longitudeRightDown = longitudeRightDown;
		this.latitudeRightDown = latitudeRightDown;
	}
	

	public long getLongitudeLeftUp() {
		return longitudeLeftUp;
	}


	public void setLongitudeLeftUp(long longitudeLeftUp) {
		this.longitudeLeftUp = longitudeLeftUp;
	}


	public long getLatitudeLeftUp() {
		return latitudeLeftUp;
	}


	public void setLatitudeLeftUp(long latitudeLeftUp) {
		this.latitudeLeftUp = latitudeLeftUp;
	}


	public long getLongitudeRightDown() {
		return longitudeRightDown;
	}


	public void setLongitudeRightDown(long longitudeRightDown) {
		this.longitudeRightDown = longitudeRightDown;
	}


	public long getLatitudeRightDown() {
		return latitudeRightDown;
	}


	public void setLatitudeRightDown(long latitudeRightDown) {
		this.latitudeRightDown = latitudeRightDown;
	}
	

	public String getKeyWord() {
		return keyWord;
	}


	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}


	public int getPageNo() {
		return pageNo;
	}


	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}


	public int getPageLimit() {
		return pageLimit;
	}


	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}
	

	public Integer getHeight() {
		return height;
	}


	public void setHeight(Integer height) {
		this.height = height;
	}


	public Integer getWidth() {
		return width;
	}


	public void setWidth(Integer width) {
		this.width = width;
	}


	public Integer getZoom() {
		return zoom;
	}


	public void setZoom(Integer zoom) {
		this.zoom = zoom;
	}
	
}
