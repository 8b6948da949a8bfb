package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The answer of lbs.reverseGeoCode, the address at a point. Nothing in the app reads its content, so it carries none.
 */
public class ReverseGeocodeResponse extends ResponseBase {

    @JsonCreator
    public ReverseGeocodeResponse() {
    }
}
