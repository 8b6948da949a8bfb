/*
 * Describes the place.addEvaluation call, where pid, request_time and content are required and the
 * place details, coordinates and privacy are optional. One constructor fills the three required
 * values and the other fills only the GPS pair, so anything else must come through the setters;
 * every field has one.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 添加用户点评
 */
@RestMethodName("place.addEvaluation")
public class AddEvaluationRequest extends RequestBase<AddEvaluationResponse> {

	@RequiredParam("pid")
	private String pid;

	/**
	 * A primitive long, so it reads 0 until a constructor or setRequestTime sets it.
	 */
	@RequiredParam("request_time")
	private long requestTime;

	@RequiredParam("content")
	private String content;

	@OptionalParam("poi_name")
	private String poiName;

	@OptionalParam("poi_address")
	private String poiAddress;

	@OptionalParam("poi_type")
	private String poiType;
	
	/**
	 * lat_gps and lon_gps are boxed longs, kept apart from the latlon string; the class never
	 * derives one form from the other.
	 */
	@OptionalParam("lat_gps")
	private Long gpsLat;

	@OptionalParam("lon_gps")
	private Long gpsLon;

	@OptionalParam("latlon")
	private String latlon;
	
	@OptionalParam("privacy")
	private Integer privacy;
	
	public String getPid() {
		return pid;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public String getContent() {
		return content;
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

	public String getLatlon() {
		return latlon;
	}

	public void setLatLon(String latlon) {
		this.latlon = latlon;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}

	public AddEvaluationRequest(String pid, long requestTime, String content) {
		this.pid = pid;
		this.requestTime = requestTime;
		this.content = content;
	}

	/**
	 * Longitude comes first, the reverse of the field order: (10, 20) gives gpsLon 10 and gpsLat
	 * 20. pid and content stay null and requestTime stays 0 here.
	 */
	public AddEvaluationRequest(long longitude, long latitude) {
		this.gpsLat = latitude;
		this.gpsLon = longitude;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public String getPoiType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
