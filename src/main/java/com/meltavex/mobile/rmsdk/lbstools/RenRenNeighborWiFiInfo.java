package com.meltavex.mobile.rmsdk.lbstools;

import java.util.List;

/**
 * The access points of the last Wi-Fi scan. Formatted "&nw=" and, per access point, "bssid,rssi;".
 */
public class RenRenNeighborWiFiInfo {
    private final List<RenRenWiFiInfo> mAccessPoints;

    public RenRenNeighborWiFiInfo(List<RenRenWiFiInfo> accessPoints) {
        mAccessPoints = accessPoints;
    }

    public String toFormatString() {
        StringBuilder bf = new StringBuilder("&nw=");
        for (RenRenWiFiInfo ap : mAccessPoints) {
            bf.append(ap.wifiBSSID).append(',').append(ap.rssi).append(';');
        }
        return bf.toString();
    }
}
