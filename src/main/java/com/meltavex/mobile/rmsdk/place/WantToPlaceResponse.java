/*
 * Response carrying one ugc_id value, filled from JSON through the annotated constructor and
 * exposed through a getter and setter.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class WantToPlaceResponse extends ResponseBase {

    /**
     * Upper-case field name, but the accessors still use the usual getUgcId/setUgcId form.
     */
    private long UgcId;

    /**
     * ugc_id is read as a long into the long field.
     */
    @JsonCreator
    public WantToPlaceResponse(@JsonProperty("ugc_id") long UgcId) {
        this.UgcId = UgcId;
    }

    public long getUgcId() {
        return UgcId;
    }

    public void setUgcId(long ugcId) {
        UgcId = ugcId;
    }

}
