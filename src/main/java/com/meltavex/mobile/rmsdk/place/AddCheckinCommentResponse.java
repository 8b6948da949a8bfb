package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The answer of adding a comment to a check-in. Nothing in the app reads its content, so it carries none.
 */
public class AddCheckinCommentResponse extends ResponseBase {

    @JsonCreator
    public AddCheckinCommentResponse() {
    }
}
