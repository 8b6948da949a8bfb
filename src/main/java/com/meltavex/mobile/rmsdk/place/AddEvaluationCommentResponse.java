package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The answer of adding a comment to an evaluation. Nothing in the app reads its content, so it carries none.
 */
public class AddEvaluationCommentResponse extends ResponseBase {

    @JsonCreator
    public AddEvaluationCommentResponse() {
    }
}
