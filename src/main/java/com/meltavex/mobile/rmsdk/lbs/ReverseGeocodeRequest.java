/*
 * Models the request for the lbs.reverseGeoCode method, marked NoSessionKey, with
 * ReverseGeocodeResponse as its result type and both coordinates required.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.annotations.NoSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * LBS模块
 * 根据经纬度反查详细地址以及id
 */
@RestMethodName("lbs.reverseGeoCode")
@NoSessionKey
public class ReverseGeocodeRequest extends RequestBase<ReverseGeocodeResponse>{
	
	@RequiredParam("longitude")
	private long longitude;
	
	@RequiredParam("latitude")
	private long latitude;
	
	/**
	 * There are no accessors, so this constructor is the only place in the class that sets the two
	 * coordinates. Longitude comes first, and since both are longs a swapped call still compiles.
	 */
	public ReverseGeocodeRequest(long longitude, long latitude){
		super();
		this.longitude = longitude;
		this.latitude = latitude;
	}

}
