/*
 * Describes the place.deflectLatLon call, where request_time is required and the position goes
 * either as a GPS pair or as one latlon string. Each constructor fills one form and leaves the
 * other null.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 坐标偏移接口
 */
@RestMethodName("place.deflectLatLon")
public class DeflectLatLonRequest extends
		RequestBase<DeflectLatLonResponse> {

	@OptionalParam("lat_gps")
	private Long gpsLat;

	@OptionalParam("lon_gps")
	private Long gpsLon;
	
	@OptionalParam("latlon")
	private String latLon;
	
	@RequiredParam("request_time")
	private Long requestTime;

	/**
	 * Takes latitude before longitude, unlike AddEvaluationRequest's coordinate constructor.
	 */
	public DeflectLatLonRequest(Long gpsLat, Long gpsLon, Long requestTime) {
		super();
		this.gpsLat = gpsLat;
		this.gpsLon = gpsLon;
		this.requestTime = requestTime;
	}

	/**
	 * Leaves gpsLat and gpsLon null, but the setters can add them, so both forms may end up set at
	 * once.
	 */
	public DeflectLatLonRequest(String latLon, Long requestTime) {
		super();
		this.latLon = latLon;
		this.requestTime = requestTime;
	}

	public Long getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(Long gpsLat) {
		this.gpsLat = gpsLat;
	}

	public Long getGpsLon() {
		return gpsLon;
	}

	public void setGpsLon(Long gpsLon) {
		this.gpsLon = gpsLon;
	}

	public String getLatLon() {
		return latLon;
	}

	public void setLatLon(String latLon) {
		this.latLon = latLon;
	}

	public Long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Long requestTime) {
		this.requestTime = requestTime;
	}
}
