package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;

/**
 * The coupon of an event (EventDataInfo.couponDataInfo). Nothing in the app reads its content, so it carries none.
 */
public class CouponDataInfo {

    @JsonCreator
    public CouponDataInfo() {
    }
}
