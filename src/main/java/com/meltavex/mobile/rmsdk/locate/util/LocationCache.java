/*
 * Caches the last located position both in memory and in a private SharedPreferences file, and
 * decides whether a new location fix is needed. saveCache records the position together with the
 * Wi-Fi BSSID and cell id used for it. getHistoryLocation later returns the persisted position
 * only when the current Wi-Fi or cell matches what was stored. The is...Changed checks compare
 * against the in-memory copies only, which start empty in each new process, so they report a
 * change until saveCache has run once. isLocationChanged also stores the measured distance, which
 * getDistance reads back.
 */
package com.meltavex.mobile.rmsdk.locate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.meltavex.mobile.rmsdk.lbstools.RenRenCDMAInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenGSMInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenStationInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenWiFiInfo;
import com.meltavex.mobile.rmsdk.locate.RenRenLocation;

/**
 * 位置缓存管理类，该类无法进行实例化，需要调用其提供的接口获取单件对象
 */
public class LocationCache {

	private final static String PREFERENCE_NAME = "RenRenLocate";
	
	/**
	 * Every value is stored as a string. The coordinates and accuracy go through
	 * String.valueOf(double), so a saved value is never the bare "0" used below as the absent
	 * marker.
	 */
	private final static String LAST_LONGITUDE = "lastLongitude";
	private final static String LAST_LATITUDE = "lastLatitude";
	private final static String LAST_ACCURACY = "lastAccuracy";
	private final static String LAST_STATION = "lastStation";
	private final static String LAST_WIFI = "lastWifi";
	
	private RenRenLocation mLastLocation; // 最新定位后的位置
	private RenRenWiFiInfo mLastWifi;
	private RenRenStationInfo mLastStation;
	private double mLastOriginLatitude;
	private double mLastOriginLongitude;
	/**
	 * Distance in meters. Zero or below turns off the distance test, so isLocationChanged always
	 * reports a change.
	 */
	private int mMaxTolerance = 50;
	/**
	 * Last distance measured by isLocationChanged; it keeps its old value whenever that method
	 * skips the measurement.
	 */
	private float mDistance = 0.f;
	private static LocationCache mInstance;
	private SharedPreferences prefers;

	private LocationCache(Context context) {
		init(context);
	}

	private void init(Context context){
		prefers = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取单件对象
	 * @param context
	 * @return
	 */
	public static LocationCache getInstance(Context context){
		// Only the first caller's context is used to open the preferences; later arguments are
		// ignored.
		if( mInstance == null ){
			mInstance = new LocationCache(context);
		}
		return mInstance;
	}
	
	/**
	 * 设置距上次定位位置的容忍最大距离,默认为50
	 * @param distance
	 */
	public void setMaxDistanceTolerance(int distance){
		this.mMaxTolerance = distance;
	}
	
	
	/**
	 * 获取历史定位位置
	 * @param stationInfo
	 * @param wifiInfo
	 * @return
	 */
	public RenRenLocation getHistoryLocation(RenRenStationInfo stationInfo , RenRenWiFiInfo wifiInfo){
		
		try {
			String longtitudeStr = prefers.getString(LAST_LONGITUDE, "0");
			// 若无进行过定位，则返回空
			if( "0".equals(longtitudeStr) ){
				return null;
			}
			String lantitudeStr = prefers.getString(LAST_LATITUDE, "0");
			if( "0".equals(lantitudeStr) ){
				return null;
			}
			String accuracyStr = prefers.getString(LAST_ACCURACY, "0");
			String cellId = prefers.getString(LAST_STATION, "");
			String wifiBSSID = prefers.getString(LAST_WIFI, "");
			
			// 当前的WIFI或基站与上次定位时使用的一致，则历史位置可用
			boolean isValidState = false;
			// A stored BSSID that differs from the current one does not end the test: control
			// falls to the else-if, and the cell can still validate. E.g. stored BSSID A, current
			// BSSID B, stored cell 1234 and current GSM cellId 1234 gives a valid history.
			if( !"".equals(wifiBSSID) && wifiInfo != null && wifiInfo.wifiBSSID.equals(wifiBSSID) ){
				isValidState = true;
			}else if( !"".equals(cellId) && stationInfo != null ){
				// GSM stations compare cellId and CDMA stations compare bid, matching how
				// saveCache wrote the key; other station subtypes never validate.
				if( stationInfo instanceof RenRenGSMInfo ){
					RenRenGSMInfo gsmInfo = (RenRenGSMInfo) stationInfo;
					if( gsmInfo.cellId.equals(cellId) ){
						isValidState = true;
					}
				}else if( stationInfo instanceof RenRenCDMAInfo ){
					RenRenCDMAInfo cdmaInfo = (RenRenCDMAInfo) stationInfo;
					if( cdmaInfo.bid.equals(cellId) ){
						isValidState = true;
					}
				}
			}
			
			if( isValidState ){ // 历史位置信息有效,可以使用，进行返回
				RenRenLocation location = new RenRenLocation();
				// A malformed stored number throws NumberFormatException here, which the catch
				// turns into a null result.
				location.accuracy = Double.parseDouble(accuracyStr);
				location.latitude = Double.parseDouble(lantitudeStr);
				location.longitude = Double.parseDouble(longtitudeStr);
				return location;
			}
			
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 获取最新的位置信息
	 * @return
	 * 		位置信息，若返回值为空，表示无历史位置
	 */
	public RenRenLocation getLatestLocation(){
		return mLastLocation;
	}
	
	/**
	 * 识别当前的WIFI信息及上次WIFI信息是否发生了变化,若本次定位WIFI信息与上次使用的WIFI信息不一致
	 * 返回true，表示WIFI变化
	 * @param wifiInfo
	 */
	public boolean isWifiChanged( RenRenWiFiInfo wifiInfo ){
		// True when no position or Wi-Fi was cached yet in this process; otherwise the answer
		// comes from RenRenWiFiInfo.equals.
		return mLastWifi == null || mLastLocation == null || !mLastWifi.equals(wifiInfo);
	}
	
	/**
	 * 识别当前使用的基站信息与上次基站信息是否发生了变化，若发生变化返回true
	 * @param stationInfo
	 */
	public boolean isStationChanged( RenRenStationInfo stationInfo ){
		// Unlike isWifiChanged, this check does not look at the cached position.
		return  mLastStation == null || !mLastStation.equals(stationInfo);
	}
	
	/**
	 * 识别当前的GPS位置与上次原始坐标的距离是否超过了容忍最大距离
	 * @param location
	 * @return
	 * 		true/false
	 */
	public boolean isLocationChanged( Location location ){
		boolean result = true;
		// The test runs only when both origin coordinates are non-zero and the tolerance is
		// positive. Otherwise result stays true and mDistance is not updated.
		if( mLastOriginLatitude != 0.0 && mLastOriginLongitude != 0.0 && mMaxTolerance > 0 ){
			// 距离未超过容忍最大距离时，视为位置未发生变化
			Location lastLocation = new Location("gps");
			lastLocation.setLatitude(mLastOriginLatitude);
			lastLocation.setLongitude(mLastOriginLongitude);
			
			mDistance = lastLocation.distanceTo(location); 
			// The boundary counts as unchanged: with a tolerance of 50, a measured 50.0 m gives
			// false and 50.1 m gives true.
			if( mDistance > mMaxTolerance ){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 获取距上次的的定位距离,单位米
	 * @return
	 */
	public float getDistance(){
		return mDistance;
	}
	
	/**
	 * 缓存最近一次的定位信息
	 * @param location
	 * @param wifiInfo
	 * @param stationInfo
	 * @param originLatitude
	 * @param originLongitude
	 */
	public void saveCache(RenRenLocation location, RenRenWiFiInfo wifiInfo, RenRenStationInfo stationInfo, double originLatitude, double originLongitude){
		
		if( location == null ){
			return;
		}
		SharedPreferences.Editor edit = prefers.edit();
		if( stationInfo != null ){
			
			// 缓存上次定位使用的基站信息
			mLastStation = stationInfo;
			// Only the GSM and CDMA subtypes write LAST_STATION. Any other subtype is cached in
			// memory while the persisted key keeps its previous value.
			if( stationInfo instanceof RenRenGSMInfo ){
				RenRenGSMInfo gsmInfo = (RenRenGSMInfo) stationInfo;
				edit.putString(LAST_STATION, gsmInfo.cellId);
			}else if( stationInfo instanceof RenRenCDMAInfo ){
				RenRenCDMAInfo cdmaInfo = (RenRenCDMAInfo) stationInfo;
				edit.putString(LAST_STATION, cdmaInfo.bid);
			}
		}else{
			mLastStation = null;
			// The empty string makes getHistoryLocation skip the cell test.
			edit.putString(LAST_STATION, "");
		}
		
		if( wifiInfo != null ){ // 缓存上次定位使用的WIFI信息
			mLastWifi = wifiInfo;
			edit.putString(LAST_WIFI, wifiInfo.wifiBSSID);
		}else{
			mLastWifi = null;
			edit.putString(LAST_WIFI, "");
		}
		
		if( location != null ){ // 缓存上次定位经纬度确定的位置信息
			mLastLocation = location;
			edit.putString(LAST_LATITUDE, String.valueOf(location.latitude));
			edit.putString(LAST_LONGITUDE, String.valueOf(location.longitude));
			edit.putString(LAST_ACCURACY, String.valueOf(location.accuracy));
		}
		
		// 缓存本次定位原始坐标，用于位移变化判断
		if( originLatitude !=0.0 && originLongitude != 0.0 ){
			mLastOriginLatitude = originLatitude;
			mLastOriginLongitude = originLongitude;
		}else{
			mLastOriginLatitude = 0;
			mLastOriginLongitude = 0;
		}
		
		// commit writes synchronously, so the persisted values are in place before the method
		// returns.
		edit.commit();
	}
	
}
