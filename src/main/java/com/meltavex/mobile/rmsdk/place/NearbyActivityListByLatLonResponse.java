/*
 * Holds the decoded nearby activity result: a count plus an array of ActivityPoiItem read from the
 * poi_list key. It is built only through the JSON creator constructor and has no setters
 * afterwards.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

import java.util.Arrays;

/**
 * 查询的LBS活动结果
 */
public class NearbyActivityListByLatLonResponse extends ResponseBase {

    /**
     * total count
     */
    private int count;

    /**
     * result info
     */
    private ActivityPoiItem[] acivityPoiList;


    @JsonCreator
    public NearbyActivityListByLatLonResponse(
            @JsonProperty("count")int count,
            @JsonProperty("poi_list") ActivityPoiItem[] acivityPoiList) {
        this.count = count;
        this.acivityPoiList = acivityPoiList;
    }
    public int getCount() {
        return count;
    }

    public ActivityPoiItem[] getAcivityPoiList() {
        return acivityPoiList;
    }

    /**
     * The text labels the class as NearbyActivityListResponse and prints the array with
     * Arrays.toString, which yields "null" when the array is null.
     */
    @Override
    public String toString() {
        return "NearbyActivityListResponse [count=" + count + ", activityPoi="
                + Arrays.toString(acivityPoiList) + "]";
    }

}
