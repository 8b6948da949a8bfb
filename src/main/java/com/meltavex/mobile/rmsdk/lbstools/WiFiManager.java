package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The access point the phone is connected to and those of the last scan, from the WifiManager.
 */
public class WiFiManager {

    private static final String NO_BSSID = "02:00:00:00:00:00";
    private static WiFiManager mInstance;
    private final WifiManager mWifi;

    private WiFiManager(Context context) {
        mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WiFiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WiFiManager(context);
        }
        return mInstance;
    }

    /**
     * The connected access point, or null when there is none.
     */
    public RenRenWiFiInfo getWifiInfo() {
        WifiInfo info = mWifi == null ? null : mWifi.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        if (bssid == null || NO_BSSID.equals(bssid)) {
            return null;
        }
        return new RenRenWiFiInfo(bssid, info.getRssi());
    }

    /**
     * The access points of the last scan, or null when there are none.
     */
    public RenRenNeighborWiFiInfo getNeiborWifiInfo() {
        List<RenRenWiFiInfo> aps = new ArrayList<RenRenWiFiInfo>();
        try {
            List<ScanResult> results = mWifi == null ? null : mWifi.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    aps.add(new RenRenWiFiInfo(result.BSSID, result.level));
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return aps.isEmpty() ? null : new RenRenNeighborWiFiInfo(aps);
    }
}
