package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The base information of a place. Nothing in the app reads its content, so it carries none.
 */
public class GetPoiBaseInfoByPIDResponse extends ResponseBase {

    @JsonCreator
    public GetPoiBaseInfoByPIDResponse() {
    }
}
