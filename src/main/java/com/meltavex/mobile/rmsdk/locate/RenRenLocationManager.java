/*
 * Finds the device position by gathering the last Android fix, the serving and neighbouring cell
 * data and the current and nearby WiFi data, and resolving them to a RenRenLocation either from
 * LocationCache or by a request sent through RMConnectCenter. A single locate answers at once from
 * the last fix, the history cache or a request, then starts location updates and a one-shot timer
 * that refreshes the cache about ten seconds later. A continuous locate repeats the same path on a
 * Timer. Every path goes through finishGetGPS, which sends a request only when the cell or
 * position differs from the cache. The listener list is shared by both modes, and location updates
 * stop only once it is empty.
 */
package com.meltavex.mobile.rmsdk.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.lbs.LocateRequest;
import com.meltavex.mobile.rmsdk.lbs.LocateResponse;
import com.meltavex.mobile.rmsdk.lbstools.GPSManager;
import com.meltavex.mobile.rmsdk.lbstools.RenRenNeighborWiFiInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenNeighborsInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenStationInfo;
import com.meltavex.mobile.rmsdk.lbstools.RenRenWiFiInfo;
import com.meltavex.mobile.rmsdk.lbstools.StationManager;
import com.meltavex.mobile.rmsdk.lbstools.WiFiManager;
import com.meltavex.mobile.rmsdk.locate.listener.RenRenLocationListener;
import com.meltavex.mobile.rmsdk.locate.util.LocationCache;
import com.meltavex.mobile.rmsdk.locate.util.RenRenLog;
import com.meltavex.mobile.rmsdk.locate.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance exists per process, created by the synchronized getInstance; later contexts
 * passed in are ignored.
 */
public class RenRenLocationManager {


	private static final int GPS_PRE_TIME = 2;
	private static final int GPS_DELAY_TIME = 8;

	private WiFiManager mWiFiManager;
	private StationManager mStationManager;
	private GPSManager mGPSManager;
	private RMConnectCenter mRm;
	/**
	 * Holds the listeners of both single and continuous locates. A listener added twice stays
	 * until removed twice, because ArrayList.remove drops one occurrence per call.
	 */
	private ArrayList<RenRenLocationListener> mListenerList;
	private LocationCache mLocCache;
	private Timer mContinuesTimer;
	private Timer mGPSDelayTimer;
	private static RenRenLocationManager mInstance;

	private static final boolean useGZip = true;
	private static final boolean useJson = false;
	private String mAppID;
	private static final String TAG = "RenRenLocationManager";
	/**
	 * Start time of the newest request whose answer has been accepted; answers from requests
	 * started earlier are dropped.
	 */
	private long mLatestRequestTime = 0;
	/**
	 * Set by whichever start call ran last and read only when a response is logged, so log routing
	 * follows the latest mode, not the mode of the request being answered.
	 */
	private boolean mIsContinues;

	private RenRenLocationManager(Context context) {
		// With a null context only an error is logged, and the managers, mRm and mListenerList
		// stay unset.
		if(context == null)
		{
			Log.e(TAG,"参数'context'为null,param 'context' is null");
		}else{
			mRm = RMConnectCenter.getInstance(context);
			mListenerList = new ArrayList<RenRenLocationListener>();
			init(context,mRm.getAppId());
		}
	}

	public synchronized static RenRenLocationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RenRenLocationManager(context);
		}
		return mInstance;
	}

	private void init(Context context, String appId) {
		mWiFiManager = WiFiManager.getInstance(context);
		mStationManager = StationManager.getInstance(context);
		mGPSManager = GPSManager.getInstance(context);
		mLocCache = LocationCache.getInstance(context);
		mAppID = appId;
	}

	/**
	 * 单次定位
	 * 
	 * @param listener
	 */
	public void startLocateSingle(RenRenLocationListener listener) {
		if(mListenerList == null){
			mListenerList = new ArrayList<RenRenLocationListener>();
		}
		mListenerList.add(listener);
		// The order below gives the caller an immediate answer: last fix first, then the history
		// cache, then finishGetGPS with a null fix, which can still send a request built from cell
		// and WiFi data alone.
		mIsContinues = false;
		Location loc = mGPSManager.getLastLocation();
		if (loc != null) {
			finishGetGPS(loc, listener, true, false);
		} else {
			boolean isFinishGet = getLocationCache(listener);
			if (!isFinishGet) {
				finishGetGPS(null,listener,true,false);
			}
		}
		// When a provider is on, updates start and the delay timer later refreshes the cache and
		// removes this listener; otherwise the listener stays in the list.
		if (mGPSManager.isGPSOrNetworkProviderEnable()) {
			mGPSManager.startGPS(androidLocationListener);
			startGPSDelayTimer(listener);
		}
	}

	/**
	 * 连续定位
	 * 
	 * @param interval 间隔时间,指定连续定位的时间周期,单位为秒 单位(S)
	 * @param listener
	 */
	public void startLocateContinues(int interval, RenRenLocationListener listener) {
		// Cancelling first keeps a single repeating timer alive, so a second call replaces the
		// earlier interval instead of adding one.
		stopContinuesLocationTimer();
		mIsContinues = true;
		if(mListenerList == null){
			mListenerList = new ArrayList<RenRenLocationListener>();
		}
		mListenerList.add(listener);
		boolean isFinishGet = getLocationCache(listener);
		if(!isFinishGet)
		{
			finishGetGPS(mGPSManager.getLastLocation(),listener,true,false);
		}
		// Unlike the single locate, updates start here whether or not a provider is enabled.
		mGPSManager.startGPS(androidLocationListener);
		startContinuesLocationTimer(interval, listener);
	}

	/**
	 * 停止连续定位
	 * 
	 * @param listener
	 */
	public void stopLocateContinues(RenRenLocationListener listener) {
		// Cancels the timer even if other listeners remain, since only one continuous timer
		// exists; updates stop only when no listener of either mode is left.
		stopContinuesLocationTimer();
		if(mListenerList != null)
		{
			mListenerList.remove(listener);
			if(mListenerList.size() == 0)
			{
				mGPSManager.stopGPS(androidLocationListener);
			}
		}
	}


	/**
	 * 检查GPS是否已经打开
	 * 
	 * @return
	 */
	public boolean isGPSEnable() {
		return mGPSManager.isGPSEnable();
	}


	private void stopContinuesLocationTimer() {
		if (mContinuesTimer != null) {
			try {
				mContinuesTimer.cancel();
				mContinuesTimer = null;
			} catch (Exception e) {

			}
		}
	}


	/**
	 * The interval is in seconds and must be positive, since Timer.schedule rejects a zero or
	 * negative period; for example, 5 gives a first run after 5000 ms and then one every 5000 ms.
	 */
	private void startContinuesLocationTimer(final int interval, final RenRenLocationListener listener) {
		mContinuesTimer = new Timer();
		mContinuesTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LOGD(TAG,"连续定位中开始获取GPS");
				Location loc = mGPSManager.getLastLocation();
				finishGetGPS(loc, listener, true, false);
			}
		}, interval * 1000, interval * 1000);
	}


	/**
	 * needNotify controls whether the listener hears the result, and needRemoveListener controls
	 * whether it is removed afterwards. The delay timer passes false and true, so its request only
	 * refreshes the cache.
	 */
	private void finishGetGPS(Location loc, RenRenLocationListener listener, boolean needNotify, boolean needRemoveListener) {
		RenRenWiFiInfo wifiInfo = mWiFiManager.getWifiInfo();
		RenRenNeighborWiFiInfo neiborWifiInfo = mWiFiManager.getNeiborWifiInfo();
		RenRenStationInfo stationInfo = mStationManager.getStationInfo();
		RenRenNeighborsInfo neiborStation = mStationManager.getNeiborStationInfo();
		/*
		 * 基站和GPS位置都没有改变时直接返回上次缓存数据，否则重新发送请求
		 */
		boolean stationIsChanged = isStationChanged(stationInfo);
		// The cached latest location is reused only when both the cell and the position match the
		// cache; a null cell or a failed position check always leads to a new request.
		if (!stationIsChanged) {
			boolean locationChanged = checkLocationChanged(loc);
			if (!locationChanged) {
				/*
				 * 上次请求过的数据与这次一致，直接回调上次请求的数据
				 */
				LOGD(TAG,"位置没有发生改变");
				RenRenLocation rrLocation = mLocCache.getLatestLocation();
				if (listener != null && needNotify) {
						listener.onLocationSucceeded(rrLocation);
				}
				if (listener != null && needRemoveListener) {
						removeListenerAndStopGPS(listener);
				}
				return;
			}
		}
		// This timestamp orders responses: send drops answers to requests older than the last
		// accepted one.
		long time = System.currentTimeMillis();
		send(loc, stationInfo, neiborStation, wifiInfo, neiborWifiInfo, time, listener, needNotify, needRemoveListener);
	}

	private void removeListenerAndStopGPS(RenRenLocationListener listener) {
		if (mListenerList == null) {
			return;
		}
		mListenerList.remove(listener);
		// Updates stop only when the list is empty; removing a listener that is not in the list
		// changes nothing.
		if(mListenerList.size() == 0){
			LOGD(TAG, "listener list size:" + mListenerList.size());
			mGPSManager.stopGPS(androidLocationListener);
		}
	}

	private boolean isStationChanged(RenRenStationInfo stationList) {
		return stationList == null?true:mLocCache.isStationChanged(stationList);
	}

	private boolean checkLocationChanged(Location loc) {
		// A null fix, or one with a latitude or longitude of exactly 0, is treated as changed, so
		// it never matches the cache.
		return (loc == null || loc.getLatitude() == 0 || loc.getLongitude() == 0)?true:mLocCache.isLocationChanged(loc);
	}
	
	/**
	 * 获得缓存的Location
	 * @return
	 */
	private boolean getLocationCache(RenRenLocationListener listener){
		RenRenStationInfo stationInfo = mStationManager.getStationInfo();
		RenRenWiFiInfo wifiInfo = mWiFiManager.getWifiInfo();
		// The lookup is keyed by the serving cell and the current WiFi only; neighbour data is not
		// used here.
		RenRenLocation rrLocation = mLocCache.getHistoryLocation(stationInfo,wifiInfo);
		boolean isFinishGet = false;
		if(rrLocation != null){
			listener.onLocationSucceeded(rrLocation);
			isFinishGet = true;
			LOGD(TAG, "调用了系统缓存的位置");
		}
		return isFinishGet;
		
	}

	private void send(final Location loc, final RenRenStationInfo stationInfo, RenRenNeighborsInfo neiborStationInfo, final RenRenWiFiInfo wifiInfo, RenRenNeighborWiFiInfo neiborWifiInfo,
			final long time, final RenRenLocationListener listener, final boolean needNotify, final boolean needRemoveListener) {
		// The request is skipped only when all five inputs are null; any one of them is enough to
		// send.
		if(stationInfo == null && neiborStationInfo == null && wifiInfo == null && neiborWifiInfo == null && loc == null){
			/*
			 * WiFi,基站,Gps全部为空，直接弹回定位失败,不发起定位请求
			 */
			if (listener != null && needNotify) {
				listener.onLocatedFailed(new RRException(-2000, "信息收集不全，无法定位;Infomation isn't enough,we cannot locate it",
					"信息收集不全，无法定位;Infomation isn't enough,we cannot locate it"));
			}
			if (listener != null && needRemoveListener) {
				removeListenerAndStopGPS(listener);
			}
			return;
		}
		/*
		 * 位置信息改变，重新上传获取定位结果
		 */
		// 仅对调试使用的StringBuilder bf
		final StringBuilder bf = new StringBuilder();
		bf.append("request:[");
		// useJson is a constant false, so this branch always runs.
		if (!useJson) {
			String latLon = "";
			LocateRequest request = new LocateRequest();
			JSONObject object = new JSONObject();
			// The payload is the device segment, then the fix segment, then the serving cell,
			// neighbour cells, current WiFi and neighbour WiFi, each appended only when present.
			latLon += getMobileInfo();
			if (loc != null) {
				bf.append("latitide:").append(loc.getLatitude()).append(",").append("longitude:").append(loc.getLongitude()).append(",");
				String provider = loc.getProvider();
				// A fix from any provider other than GPS or network, or with no provider, adds no
				// "&ll=" segment.
				if (provider == null) {

				} else {
					if (LocationManager.GPS_PROVIDER.equals(provider)) {
						latLon += getLocationString(loc, 1);
					} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
						latLon += getLocationString(loc, 2);
					}
				}
			}

			if (stationInfo != null) {
				latLon += stationInfo.toFormatString();
			}
			if (neiborStationInfo != null) {
				latLon += neiborStationInfo.toFormatString();
			}
			if (wifiInfo != null) {
				latLon += wifiInfo.toFormatString();
			}
			if (neiborWifiInfo != null) {
				latLon += neiborWifiInfo.toFormatString();
			}
			bf.append("latLon:").append(latLon);
			bf.append("]\n");
			bf.append("before gzip length:" + latLon.length()).append(",");
			// The payload is passed through Utils.zipDESBase64, and setCl(1) marks the request
			// accordingly; a null result is only logged and is still set as the payload.
			if (useGZip) {
				latLon = Utils.zipDESBase64(latLon);
				request.setCl(1);
			}
			if (latLon == null) {
				LOGD(TAG, "after gzip return null");
			} else {
				LOGD(TAG, "after gzip length:" + latLon.length());
				bf.append("after gzip length:" + latLon.length()).append("\n");
			}
			request.setPZip(1);
			request.setLatLon(latLon);
			bf.append("response:[");
			try {
				mRm.request(request, new ResponseListener<LocateResponse>() {

					@Override
					public void onRRException(RRException ex) {
						// Stale-answer guard: if request A starts at t=100 and B at t=200, and B
						// answers first, mLatestRequestTime becomes 200 and A's later answer is
						// dropped. Equal times still pass.
						if (time < mLatestRequestTime) {
							/*
							 * 如果服务器不是最后一次请求结果中的应答数据，直接不回调
							 */
							return;
						}
						mLatestRequestTime = time;
						// A null exception is replaced so the error code and message can still be
						// read below.
						if (ex == null) {
							ex = new RRException("未知错误; Unknow Exception");
						}
						if (needNotify && listener != null) {
							listener.onLocatedFailed(new RRException(ex.getErrorCode(), ex.getMessage(), ""));
						}
						if (listener != null && needRemoveListener) {
							removeListenerAndStopGPS(listener);
						}

						bf.append(ex.getErrorCode() + "," + ex.getMessage());
						bf.append("]");
						if (mIsContinues) {
							RenRenLog.logContinues(bf.toString());
						} else {
							RenRenLog.logSingle(bf.toString());
						}
					}

					@Override
					public void onComplete(LocateResponse result) {
						if (time < mLatestRequestTime) {
							/*
							 * 如果服务器不是最后一次请求结果中的应答数据，直接不回调
							 */
							return;
						}
						mLatestRequestTime = time;
						// A coordinate of exactly 0,0 from the server counts as a failure, and
						// nothing is cached.
						if (result.getLatitude() == 0 && result.getLongitude() == 0) {
							if (needNotify && listener != null) {
								listener.onLocatedFailed(new RRException("返回定位数据无效，Return invalid coordinate"));
							}
							if (listener != null && needRemoveListener) {
								removeListenerAndStopGPS(listener);
							}
						} else {
							RenRenLocation locationData = new RenRenLocation();
							// Falls back to the fix's accuracy when the server reports 0; for
							// example, server 0 and a fix accuracy of 25 give 25, and with no fix
							// the result is 0.
							locationData.accuracy = result.getAccuracy() ==0?loc==null?0:loc.getAccuracy():result.getAccuracy();
							locationData.latitude = result.getLatitude();
							locationData.longitude = result.getLongitude();
							locationData.address = result.getAddress();
							locationData.poiName = result.getPoiName();
							locationData.direction = result.getDirection();
							locationData.distance = result.getDistance();
							if (needNotify && listener != null) {
								listener.onLocationSucceeded(locationData);
							}
							if (listener != null && needRemoveListener) {
								removeListenerAndStopGPS(listener);
							}
							// The cache is saved after the listener has been called and removed,
							// and stores the device's own coordinates, or 0 and 0 when there was
							// no fix.
							mLocCache.saveCache(locationData, wifiInfo, stationInfo, loc != null ?loc.getLatitude():0, loc != null ?loc.getLongitude():0);
						}
						bf.append(result.toString());
						bf.append("]");
						if (mIsContinues) {
							RenRenLog.logContinues(bf.toString()); 
						} else {
							RenRenLog.logSingle(bf.toString());
						}
					}
				});

			} catch (Exception e) {
				// A request that throws is reported as a failure with the exception's message, and
				// no stale-answer check applies here.
				e.printStackTrace();
				if (needNotify && listener != null) {
					listener.onLocatedFailed(new RRException(e.getMessage()));
				}
				if (listener != null && needRemoveListener) {
					removeListenerAndStopGPS(listener);
				}
				return;
			}
		}
	}

	/**
	 * 获取JSONArray
	 * 
	 * @param loc
	 * @param type
	 * 1 GPS
	 * 2 Network
	 * @return
	 */
	private JSONArray getLocationJson(Location loc, int type) {
		JSONArray array = null;
		try {
			array = new JSONArray();
			// Type 1 writes gps_ keys and any other value writes network_ keys; for example,
			// longitude 116.397128 becomes "116397128". Any exception returns null instead of a
			// partial array.
			if (type == 1) {
				JSONObject subObj = new JSONObject();
				subObj.put("gps_lon", "" + (long) (loc.getLongitude() * 1E6));
				subObj.put("gps_lat", "" + (long) (loc.getLatitude() * 1E6));
				subObj.put("gps_accuracy", "" + (int) loc.getAccuracy());
				subObj.put("gps_time", "" + loc.getTime());
				array.put(subObj);
			} else {
				JSONObject subObj = new JSONObject();
				subObj.put("network_lon", "" + (long) (loc.getLongitude() * 1E6));
				subObj.put("network_lat", "" + (long) (loc.getLatitude() * 1E6));
				subObj.put("network_accuracy", "" + (int) loc.getAccuracy());
				subObj.put("network_time", "" + loc.getTime());
				array.put(subObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
			array = null;
		}
		return array;
	}

	/**
	 * 获取ll字符串
	 * 
	 * @param loc
	 * @param type
	 *        1 GPS
	 *        2 Network
	 * @return
	 */
	private String getLocationString(Location loc, int type) {
		StringBuilder bf = new StringBuilder();
		// Produces "&ll=" plus g or n followed by "|" and fields scaled as in this example:
		// longitude 116.397128, latitude 39.916527, accuracy 12.7 and speed 3.9 give
		// "|116397128|39916527|12|" then the fix time, then "|3|". The int casts truncate instead
		// of rounding.
		if (type == 1) {
			bf.append("&ll=g").append("|");
		} else {
			bf.append("&ll=n").append("|");
		}
		bf.append((int) (loc.getLongitude() * 1E6)).append("|").append((int) (loc.getLatitude() * 1E6)).append("|").append((int) loc.getAccuracy()).append("|")
			.append(loc.getTime()).append("|").append((int) loc.getSpeed()).append("|");
		return bf.toString();
	}

	private String getMobileInfo() {
		// Fields are joined with "|", ending with the app id taken from RMConnectCenter at
		// construction.
		StringBuilder bf = new StringBuilder("&inf=");
		bf.append(mStationManager.getIMEI()).append("|").append(mStationManager.getIMSI()).append("|").append(Build.MODEL).append("|").append(Build.VERSION.RELEASE)
			.append("|").append(mAppID).append("|");
		return bf.toString();
	}

	/**
	 * The body is empty, so every debug message passed here is discarded.
	 */
	private static void LOGD(String tag, String content) {
	}

	/**
	 * GPS的Timer,用于WCDMA, WiFi定位后的延时定位
	 * 
	 * @param listener
	 */
	private void startGPSDelayTimer(final RenRenLocationListener listener) {
		LOGD(TAG, "开始单次定位GPS延时等待计时");
		// A pending delay from an earlier single locate is cancelled, so only the newest listener
		// gets the delayed refresh; the earlier listener stays in the list.
		if (mGPSDelayTimer != null) {
			try {
				mGPSDelayTimer.cancel();
				mGPSDelayTimer = null;
			} catch (Exception e) {
			}
		}
		mGPSDelayTimer = new Timer();
		// The local copy lets the task cancel its own timer even if mGPSDelayTimer has already
		// been replaced by a later call.
		final Timer delayTimer = mGPSDelayTimer;
		mGPSDelayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Location loc = mGPSManager.getLastLocation();
				// Runs once after 10000 ms: with a fix it sends a request that refreshes the cache
				// without notifying, and without one it only removes the listener.
				if (loc != null) {
					finishGetGPS(loc, listener,false,true);
				} else {
					removeListenerAndStopGPS(listener);
				}
				delayTimer.cancel();
			}
		}, 10000L);
	}

	/**
	 * 获取经纬度信息的监听类
	 */
	private LocationListener androidLocationListener = new LocationListener() {

		// Updates are only logged here; the positions used elsewhere are always read through
		// mGPSManager.getLastLocation.
		@Override
		public void onLocationChanged(Location loc) {
			LOGD(TAG, "GPS位置更新");
			if (loc != null) {
				LOGD(TAG, "返回经纬度:" + loc.getLatitude() + "," + loc.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

}
