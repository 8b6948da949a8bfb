/*
 * Holds the reply to a place recommendation, built from JSON through the constructor marked
 * @JsonCreator. Coordinates are in micro-degrees. Apart from message, the values are set only in
 * that constructor.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class RecommendPlaceResponse extends ResponseBase{

    private long latitude; // 纬度，单位：微度(10^-6 degrees)
    private long longitude; // 经度，单位：微度(10^-6 degrees)
    private int need2Deflect;
    private int result;       //回复响应
    private String pid;       //Place ID 
    private String message;   //回复信息
    private int locateType;   //定位方式
     
    
    /**
     * Several JSON keys differ from the field names: lat_gps goes to latitude, lon_gps to
     * longitude, need2deflect to need2Deflect and locate_type to locateType.
     */
    @JsonCreator
    public RecommendPlaceResponse(@JsonProperty("lat_gps") long latitude,
            @JsonProperty("lon_gps") long longitude,
            @JsonProperty("need2deflect") int need2Deflect,
            @JsonProperty("result") int result,
            @JsonProperty("pid") String pid,
            @JsonProperty("message") String message,
            @JsonProperty("locate_type") int  locateType) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.need2Deflect = need2Deflect;
        this.result = result;
        this.pid = pid;
        this.message = message;
        this.locateType = locateType;
    }


    public String getMessage() {
        return message;
    }


    /**
     * The only setter, so message is the one value that can change after parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }


    public long getLatitude() {
        return latitude;
    }


    public long getLongitude() {
        return longitude;
    }


    public int getNeed2Deflect() {
        return need2Deflect;
    }


    public int getResult() {
        return result;
    }


    public String getPid() {
        return pid;
    }
    
    
    
}
