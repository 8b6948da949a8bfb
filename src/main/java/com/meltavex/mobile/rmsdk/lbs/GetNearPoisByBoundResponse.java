package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The answer of lbs.getNearPoisByBound, the places within a bound. Nothing in the app reads its content, so it carries none.
 */
public class GetNearPoisByBoundResponse extends ResponseBase {

    @JsonCreator
    public GetNearPoisByBoundResponse() {
    }
}
