/*
 * Stand-in for the Baidu map SDK (not served): keeps the state a map would show (location dot, status,
 * overlays) and redraws the placeholder MapView when it changes.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mView;
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    MyLocationData mLocationData;
    private MapStatus mStatus;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        mView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mStatus = update.mStatus;
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        mView.invalidate();
    }

    int getOverlayCount() {
        return mOverlays.size();
    }

    public void clear() {
        mOverlays.clear();
        mView.invalidate();
    }
}
