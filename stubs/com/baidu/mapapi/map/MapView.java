/*
 * Stand-in for the Baidu map SDK (not served): no map is rendered. The view shows a plain placeholder,
 * a solid field with the point the map is centred on, the number of markers and the user's location, as its
 * BaiduMap holds them.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xd8, 0xe8, 0xd0));
        mPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mPaint.setTextSize(36);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = mMap.getMapStatus();
        MyLocationData location = mMap.mLocationData;
        String text = status == null || status.target == null ? "Map"
                : String.format("Map %.5f, %.5f  markers: %d", status.target.latitude, status.target.longitude,
                        mMap.getOverlayCount());
        if (location != null) {
            text += String.format("  you: %.5f, %.5f (%.0f m)", location.latitude, location.longitude, location.accuracy);
        }
        canvas.drawText(text, 24, getHeight() / 2f, mPaint);
    }
}
