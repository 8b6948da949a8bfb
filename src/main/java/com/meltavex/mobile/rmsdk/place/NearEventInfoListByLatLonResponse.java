/*
 * Holds the decoded result of the nearby event lookup: a count and an array of PoiEventDataInfo
 * entries, each pairing a place with its events. It is filled through the JSON creator constructor
 * and can be changed through setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

/**
 * 查询的LBS活动结果
 */
public class NearEventInfoListByLatLonResponse extends ResponseBase {

    /**
     * total count
     */
    private int count;

    /**
     * result info
     */
    private PoiEventDataInfo[] poiEventDataInfoList;


    /**
     * The array comes from the camel-case key poiEventDataInfoList and is stored as given, so
     * count is not checked against its length.
     */
    @JsonCreator
    public NearEventInfoListByLatLonResponse(
            @JsonProperty("count")int count,
            @JsonProperty("poiEventDataInfoList") PoiEventDataInfo[] poiEventDataInfoList) {
        this.count = count;
        this.poiEventDataInfoList = poiEventDataInfoList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PoiEventDataInfo[] getPoiEventDataInfoList() {
        return poiEventDataInfoList;
    }

    public void setPoiEventDataInfoList(PoiEventDataInfo[] poiEventDataInfoList) {
        this.poiEventDataInfoList = poiEventDataInfoList;
    }
}
