package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The activity data of a place's event (PoiEventDataInfo.poiDataActDataInfo). Nothing in the app reads its content, so it carries none.
 */
public class PoiDataActDataInfo {

    @JsonCreator
    public PoiDataActDataInfo() {
    }
}
