package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * Friends' places near a location. Nothing in the app reads its content, so it carries none.
 */
public class GetFriendListResponse extends ResponseBase {

    @JsonCreator
    public GetFriendListResponse() {
    }
}
