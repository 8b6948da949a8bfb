/*
 * Pairs one activity location with the array of events held there, as one entry of the nearby
 * event result. The JSON creator constructor reads both from camel-case keys, and setters allow
 * either to be replaced.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

/**
 * 查询的LBS活动结果
 */
public class PoiEventDataInfo {

    /** 活动地点 */
    private PoiDataActDataInfo poiDataActDataInfo;

    /** lbs 活动详情 */
    private EventDataInfo[] eventDataInfoList;

    @JsonCreator
    public PoiEventDataInfo(
            @JsonProperty("eventDataInfoList") EventDataInfo[] eventDataInfoList,
            @JsonProperty("poiDataActDataInfo") PoiDataActDataInfo poiDataActDataInfo){
        this.eventDataInfoList = eventDataInfoList;
        this.poiDataActDataInfo = poiDataActDataInfo;
    }

    public EventDataInfo[] getEventDataInfoList() {
        return eventDataInfoList;
    }

    public void setEventDataInfoList(EventDataInfo[] eventDataInfoList) {
        this.eventDataInfoList = eventDataInfoList;
    }

    public PoiDataActDataInfo getPoiDataActDataInfo() {
        return poiDataActDataInfo;
    }

    public void setPoiDataActDataInfo(PoiDataActDataInfo poiDataActDataInfo) {
        this.poiDataActDataInfo = poiDataActDataInfo;
    }
}
