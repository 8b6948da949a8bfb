package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The feeds near a location. Nothing in the app reads its content, so it carries none.
 */
public class GetNearByFeedsResponse extends ResponseBase {

    @JsonCreator
    public GetNearByFeedsResponse() {
    }
}
