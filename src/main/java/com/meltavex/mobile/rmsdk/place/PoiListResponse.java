package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The places near a location. Nothing in the app reads its content, so it carries none.
 */
public class PoiListResponse extends ResponseBase {

    @JsonCreator
    public PoiListResponse() {
    }
}
