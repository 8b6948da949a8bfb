package com.meltavex.mobile.rmsdk.locate;

/**
 * A located position: degrees, accuracy and distance in metres, direction in degrees, and the address
 * and nearest place the API names.
 */
public class RenRenLocation {
    public double latitude;
    public double longitude;
    public double accuracy;
    public String address;
    public String poiName;
    public double direction;
    public double distance;
}
