/*
 * Singleton that tracks device location through Android's location, telephony and Wi-Fi services.
 * startListener registers this object for GPS and network provider updates, starts a phone state
 * listener for cell changes, parses the current cell at once and records the caller. stopListener
 * removes a caller, and when none remain it unregisters both location and telephony callbacks.
 * Cell tower data is rebuilt into a list of CellInfo, serving cell first, each time the telephony
 * service reports a new cell location. getCellsInfo and getLastLocation expose the latest state.
 */
package com.pellezo.card.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 支持
 * GPS定位
 * Cell定位
 * WiFi定位
 * </pre>
 */
public class JwLoactionManager
			implements LocationListener {
	
	public static final String TAG = "JwLoactionManager";
	
	public interface JwLocationListener {
	}

	/**
	 * Minimum interval in milliseconds and minimum distance in metres between updates, passed to
	 * both provider registrations in startListener.
	 */
	public static final int MIN_TIME = 2000;
	public static final int MIN_DISTANCE = 5;
	private LocationManager mLoactionManager;
	private TelephonyManager mTelManager;
	private WifiManager mWifiManager;
	
	/**
	 * Callers recorded by startListener; once it becomes empty, stopListener unregisters the
	 * location and telephony callbacks.
	 */
	private List<JwLocationListener> mListeners;
	private static JwLoactionManager mInstance;
	
	/**
	 * Latest parsed cells, serving cell first and then its neighbours, replaced as a whole by
	 * updateCellsInfo; null until the first parse of a non-null cell location.
	 */
	private List<CellInfo> mCellsInfo;
	private List<MyWifiInfo> mWifisInfo;
	
	private Location mLastLocation;
	
	/**
	 * Becomes true once any location provider has been registered; stopListener leaves it
	 * unchanged.
	 */
	boolean listened;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * the first call is the one whose system services are kept, and later contexts are ignored.
	 */
	public static synchronized 
	JwLoactionManager getManager(Context context) {
		if (mInstance == null) {
			mInstance = new JwLoactionManager(context);
		}
		
		return mInstance;
	}
	
	private JwLoactionManager(Context context) {
		mLoactionManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		mListeners = new ArrayList<JwLoactionManager.JwLocationListener>();
		
		listened = false;
	}
	
	/**
	 * GPS is used only when requested and enabled, and the network provider whenever it is
	 * enabled; with neither enabled no location updates are requested, but cell tracking still
	 * starts and the listener is still recorded.
	 */
	public void startListener(JwLocationListener listener, boolean gps) {
		
		if (gps) {
			if (mLoactionManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLoactionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				
				listened = true;
			}
		}
		
		if (mLoactionManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLoactionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			
			listened = true;
		}
		
		// Each call sets the event mask for the same PhoneStateListener object; the current cell
		// location is parsed right away so getCellsInfo has data before the first change callback.
		mTelManager.listen(mPhoneListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
		updateCellsInfo(mTelManager.getCellLocation());
		
		// Duplicates are not added, so a single stopListener call removes a listener however many
		// times it was started.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	/**
	 * A null listener removes nothing, but everything is still unregistered if no listeners
	 * remain.
	 */
	public synchronized void stopListener(JwLocationListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
		
		if (mListeners.isEmpty()) {
			mLoactionManager.removeUpdates(this);
			mTelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	public synchronized Location getLastLocation() {
		return mLastLocation;
	}
	
	/**
	 * <pre>把地点置空</pre>
	 */
	public synchronized void clearLastKnownLocation() {
		mLastLocation = null;
	}
	
	/**
	 * Returns the field itself, not a copy, and may return null before any cell has been parsed.
	 */
	public List<CellInfo> getCellsInfo() {
		return mCellsInfo;
	}
	
	/**
	 * Reparses when the list is null or empty, or when its first entry came from a different
	 * CellLocation object. The check is by identity, so an equal but distinct object still
	 * triggers a reparse.
	 */
	private void updateCellsInfo(CellLocation cellLoc) {
		if (cellLoc != null) {
			if (mCellsInfo == null || mCellsInfo.isEmpty() || mCellsInfo.get(0).infoSource != cellLoc) {
				mCellsInfo = parseCellLocation(cellLoc);
			}
		}
	}
	
	/**
	 * The network type, not the runtime class of cellLocation, selects the branch: EDGE, GPRS and
	 * HSDPA are read as GSM, and CDMA, 1xRTT, EVDO_0 and EVDO_A as CDMA. Any other type returns an
	 * empty list, which makes updateCellsInfo reparse on its next call.
	 */
	private List<CellInfo> parseCellLocation(CellLocation cellLocation) {
		List<CellInfo> cellsInfo;
		
		if (cellLocation == null) {
			cellsInfo = new ArrayList<CellInfo>();
		} else {
			// Both types are logged, but only the network type chooses the branch.
			int type = mTelManager.getNetworkType();
			DebugLog.logd(TAG, "getCellIDInfo-->         NetworkType = " + type);
			int phoneType = mTelManager.getPhoneType();
			DebugLog.logd(TAG, "getCellIDInfo-->         phoneType = " + phoneType);
			cellsInfo = new ArrayList<CellInfo>();
			if (type == TelephonyManager.NETWORK_TYPE_EDGE 
					|| type == TelephonyManager.NETWORK_TYPE_GPRS 
					|| type == TelephonyManager.NETWORK_TYPE_HSDPA) {//GSM
				GsmCellLocation gsmCellLocation =(GsmCellLocation) cellLocation;
				
				// 获取基站id信息
				int cid = gsmCellLocation.getCid();
				CellInfo currentCell = new CellInfo();
				currentCell.cellId = cid;
				// 获取移动国家码和移动网号信息
				currentCell.mobileCountryCode = mTelManager.getNetworkOperator().substring(0, 3);
				currentCell.mobileNetworkCode = mTelManager.getNetworkOperator().substring(3, 5);
				
				// 获取位置区域码信息
				currentCell.locationAreaCode = gsmCellLocation.getLac();
				currentCell.radioType = "gsm";
				cellsInfo.add(currentCell);
				
				// Neighbour entries copy the serving operator codes and get no radioType.
				List<NeighboringCellInfo> neighbors = mTelManager.getNeighboringCellInfo();
				for(int i = 0, count = neighbors.size();i < count; i++) {
					NeighboringCellInfo cell = neighbors.get(i);
					CellInfo cellInfo = new CellInfo();
					cellInfo.cellId = cell.getCid();
					cellInfo.mobileCountryCode = mTelManager.getNetworkOperator().substring(0, 3);
					cellInfo.mobileNetworkCode = mTelManager.getNetworkOperator().substring(3, 5);
					cellInfo.locationAreaCode = cell.getLac();
					cellsInfo.add(cellInfo);
				}
			} else if (type == TelephonyManager.NETWORK_TYPE_CDMA
					|| type == TelephonyManager.NETWORK_TYPE_1xRTT 
					|| type == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| type == TelephonyManager.NETWORK_TYPE_EVDO_A) {//CDMA
				// For CDMA, mobileNetworkCode holds the system ID. Each neighbour's
				// locationAreaCode holds the network ID kept in nid. The serving cell gets no
				// locationAreaCode and no radioType.
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)mTelManager.getCellLocation();
				
				int nid = cdmaCellLocation.getNetworkId(); // 获取nid
				String mcc = mTelManager.getNetworkOperator().substring(0, 3);
				String mnc = String.valueOf(cdmaCellLocation.getSystemId()); // 获取sid
				int cid = cdmaCellLocation.getBaseStationId();
				
				CellInfo currentCell = new CellInfo();
				currentCell.cellId = cid;
				currentCell.mobileCountryCode = mcc;
				currentCell.mobileNetworkCode = mnc;
				currentCell.cellId = cid;
				cellsInfo.add(currentCell);
				
				List<NeighboringCellInfo> neighboringCellInfos = mTelManager.getNeighboringCellInfo();
				for(int i = 0, count = neighboringCellInfos.size(); i < count; i++) {
					NeighboringCellInfo neighboringCellInfo =  neighboringCellInfos.get(i);
					
					CellInfo cellInfo = new CellInfo();
					cellInfo.cellId = neighboringCellInfo.getCid();
					cellInfo.mobileCountryCode = mcc;
					cellInfo.mobileNetworkCode = mnc;
					
					cellInfo.locationAreaCode = nid;
					
					cellsInfo.add(cellInfo);
				}
			}
		}
		
		return cellsInfo;
	}
	
	private void updateWifisInfo() {
		
	}
	
	private List<MyWifiInfo> getWifisInfo() {
		if (mWifiManager.isWifiEnabled()) {
			List<MyWifiInfo> wifisInfo = new ArrayList<MyWifiInfo>();
			MyWifiInfo currInfo;
			if (mWifiManager.getConnectionInfo() != null) {
			}
			List<ScanResult> infos = mWifiManager.getScanResults();
			for (ScanResult result : infos) {
				currInfo = new MyWifiInfo();
			}
		}
		
		return null;
	}
	
	/**
	 * Only cell location changes are acted on; each non-null location is passed to
	 * updateCellsInfo.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {

		@Override
		public void onSignalStrengthChanged(int asu) {
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			if (location != null) {
				updateCellsInfo(location);
			}
		}
	};
	
	@Override
	public void onLocationChanged(Location location) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
