package com.meltavex.mobile.rmsdk.lbstools;

/**
 * A CDMA base station: system, network and base station id, and the position the station reports
 * (in units of 0.25 seconds, as Android gives it). Formatted "&cl=cdma|sid|nid|bid|lon|lat|".
 */
public class RenRenCDMAInfo extends RenRenStationInfo {
    public String sid;
    public String nid;
    public String bid;
    public int longitude;
    public int latitude;

    public RenRenCDMAInfo(String sid, String nid, String bid, int longitude, int latitude) {
        this.sid = sid;
        this.nid = nid;
        this.bid = bid;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String toFormatString() {
        return "&cl=cdma|" + sid + "|" + nid + "|" + bid + "|" + longitude + "|" + latitude + "|";
    }
}
