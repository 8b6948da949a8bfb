package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

/**
 * LBS模块
 * 定位结果：经纬度、精度(米)、地址、最近的场所、方向与距离
 */
public class LocateResponse extends ResponseBase {

    private double latitude;
    private double longitude;
    private double accuracy;
    private String address;
    private String poiName;
    private double direction;
    private double distance;

    @JsonCreator
    public LocateResponse(@JsonProperty("latitude") double latitude, @JsonProperty("longitude") double longitude,
            @JsonProperty("accuracy") double accuracy, @JsonProperty("address") String address,
            @JsonProperty("poi_name") String poiName, @JsonProperty("direction") double direction,
            @JsonProperty("distance") double distance) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.address = address;
        this.poiName = poiName;
        this.direction = direction;
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public double getDirection() {
        return direction;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return "LocateResponse [latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                + ", address=" + address + ", poiName=" + poiName + "]";
    }
}
