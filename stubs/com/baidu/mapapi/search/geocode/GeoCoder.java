/*
 * Stand-in for the Baidu map SDK (not served); it has no geocoding service behind it. Geocoding is answered
 * from what the caller gives: an address written as "latitude,longitude" is that point; any other address is
 * not found. The answer reaches the listener later on the main thread, as a search's would.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    private static final Pattern POINT = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(find(option.mAddress));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    private static LatLng find(String address) {
        if (address == null) {
            return null;
        }
        Matcher m = POINT.matcher(address);
        if (m.matches()) {
            return new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        }
        return null;
    }
}
