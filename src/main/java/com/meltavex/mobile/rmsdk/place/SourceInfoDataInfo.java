package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * Where an event comes from (EventDataInfo.sourceInfoDataInfo). Nothing in the app reads its content, so it carries none.
 */
public class SourceInfoDataInfo {

    @JsonCreator
    public SourceInfoDataInfo() {
    }
}
