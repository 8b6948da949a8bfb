package com.meltavex.mobile.rmsdk.lbstools;

/**
 * The Wi-Fi access point the phone is connected to. Formatted "&wf=bssid|rssi|".
 */
public class RenRenWiFiInfo {
    public String wifiBSSID;
    public int rssi;

    public RenRenWiFiInfo(String wifiBSSID, int rssi) {
        this.wifiBSSID = wifiBSSID;
        this.rssi = rssi;
    }

    public String toFormatString() {
        return "&wf=" + wifiBSSID + "|" + rssi + "|";
    }

    /** The same access point, whatever its signal strength. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenRenWiFiInfo && wifiBSSID.equals(((RenRenWiFiInfo) o).wifiBSSID);
    }

    @Override
    public int hashCode() {
        return wifiBSSID.hashCode();
    }
}
