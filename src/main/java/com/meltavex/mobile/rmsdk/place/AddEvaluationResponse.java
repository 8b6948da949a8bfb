package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The answer of evaluating a place. Nothing in the app reads its content, so it carries none.
 */
public class AddEvaluationResponse extends ResponseBase {

    @JsonCreator
    public AddEvaluationResponse() {
    }
}
