/*
 * Models the request for the lbs.locate method, marked NoSessionKey, with LocateResponse as its
 * result type. The no-argument constructor sets nothing, and every parameter is optional and
 * supplied afterwards through setters that store the value directly.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.annotations.NoSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * LBS模块
 * 根据ip地址或者gps信息定位位置
 */
@RestMethodName("lbs.locate")
@NoSessionKey
public class LocateRequest extends RequestBase<LocateResponse> {
	
	/**
	 * The GPS coordinates are boxed Longs. Each stays null until its own setter is called,
	 * independently of the other.
	 */
	@OptionalParam("gpsLongitude")
	private Long gpsLongitude;
	
	@OptionalParam("gpsLatitude")
	private Long gpsLatitude;
	
	/**
	 * latlon is kept as the String given. Nothing here parses it or checks it against the numeric
	 * GPS fields.
	 */
	@OptionalParam("latlon")
	private String latlon;
	
	@OptionalParam("cl")
	private Integer cl;
	
	@OptionalParam("p_zip")
	private Integer pZip;
	
	/**
	 * Leaves all five fields null, so a request built this way and never changed carries none of
	 * its optional parameters.
	 */
	public LocateRequest()
	{
		super();
	}

	public String getLatlon() {
		return latlon;
	}

	public void setLatLon(String latlon) {
		this.latlon = latlon;
	}

	public Long getGpsLatitude() {
		return gpsLatitude;
	}

	public void setGpsLatitude(Long gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public Long getGpsLongitude() {
		return gpsLongitude;
	}

	public void setGpsLongitude(Long gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public Integer getCl() {
		return cl;
	}

	public void setCl(Integer cl) {
		this.cl = cl;
	}

	public Integer getpZip() {
		return pZip;
	}

	public void setPZip(Integer pZip) {
		this.pZip = pZip;
	}
}
