/*
 * Builds a place.recommend request whose pid, request time and content are tagged as required.
 * Location can be given either as micro-degree lat_gps and lon_gps or as a latlon string. Privacy
 * and the suggested POI name, address and type are optional. Optional fields use wrapper or
 * reference types, so null marks a value that was never set. Every field is public and also has a
 * getter and setter.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@RestMethodName("place.recommend")
public class RecommendPlaceRequest extends RequestBase<RecommendPlaceResponse>{

	@RequiredParam("pid")
	public String pid;
	
	/**
	 * Carries the request_time parameter; it is primitive, so it is always present once the
	 * constructor has run.
	 */
	@RequiredParam("request_time")
	public long rerequest_time;
	
	@RequiredParam("content")
	public String conteng;
	
	@OptionalParam("lat_gps")
	public Long lat_gps;     //纬度，单位：微度(10^-6 degrees)
	
	@OptionalParam("lon_gps")
	public Long lon_gps;     //经度，单位：微度(10^-6 degrees)
	
	@OptionalParam("latlon")
	public String latlon;           //经纬度, google格式 lat1,lon1,lat2,...,latn, lonn

	/**
	 * Integer rather than int, so an unset privacy value can stay null.
	 */
	@OptionalParam("privacy")
	public Integer privacy;           //签到可见范围
	
	@OptionalParam("poi_name")
	public String poi_name;           //建议地点名称
	
	@OptionalParam("poi_address")
	public String poi_address;        //建议地址
	
	@OptionalParam("poi_type")
	public String poi_type;           //建议地点类型

	/**
	 * Only the three required values come from the arguments; every optional field keeps its null
	 * default until its setter is called.
	 */
	public RecommendPlaceRequest(String pid, long rerequest_time,
			String conteng) {
		super();
		this.pid = pid;
		this.rerequest_time = rerequest_time;
		this.conteng = conteng;
		this.lat_gps = lat_gps;
		this.lon_gps = lon_gps;
		this.latlon = latlon;
		this.privacy = privacy;
		this.poi_name = poi_name;
		this.poi_address = poi_address;
		this.poi_type = poi_type;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public long getRerequest_time() {
		return rerequest_time;
	}

	public void setRerequest_time(long rerequest_time) {
		this.rerequest_time = rerequest_time;
	}

	public String getConteng() {
		return conteng;
	}

	public void setConteng(String conteng) {
		this.conteng = conteng;
	}

	public Long getLat_gps() {
		return lat_gps;
	}

	public void setLat_gps(Long lat_gps) {
		this.lat_gps = lat_gps;
	}

	public Long getLon_gps() {
		return lon_gps;
	}

	public void setLon_gps(Long lon_gps) {
		this.lon_gps = lon_gps;
	}

	public String getLatlon() {
		return latlon;
	}

	public void setLatlon(String latlon) {
		this.latlon = latlon;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}

	public String getPoi_name() {
		return poi_name;
	}

	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}

	public String getPoi_address() {
		return poi_address;
	}

	public void setPoi_address(String poi_address) {
		this.poi_address = poi_address;
	}

	public String getPoi_type() {
		return poi_type;
	}

	public void setPoi_type(String poi_type) {
		this.poi_type = poi_type;
	}
	
	
}
