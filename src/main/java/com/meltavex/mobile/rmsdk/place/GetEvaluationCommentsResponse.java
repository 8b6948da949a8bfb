package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The comments of an evaluation. Nothing in the app reads its content, so it carries none.
 */
public class GetEvaluationCommentsResponse extends ResponseBase {

    @JsonCreator
    public GetEvaluationCommentsResponse() {
    }
}
