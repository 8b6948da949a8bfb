package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * An evaluation of a place. Nothing in the app reads its content, so it carries none.
 */
public class GetEvaluationResponse extends ResponseBase {

    @JsonCreator
    public GetEvaluationResponse() {
    }
}
