/*
 * Callback contract for location results: implementers receive either an RRException on failure or
 * a RenRenLocation on success.
 */
package com.meltavex.mobile.rmsdk.locate.listener;

import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.locate.RenRenLocation;

public interface RenRenLocationListener {
	
	/**
	 * 定位失败返回数据
	 * @param e
	 */
	public void onLocatedFailed(RRException e);
	
	/**
	 * 定位成功回调函数
	 * @param location
	 */
	public void onLocationSucceeded(RenRenLocation location);

}
