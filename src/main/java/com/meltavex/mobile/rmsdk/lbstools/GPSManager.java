package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The platform's GPS and network location providers.
 */
public class GPSManager {

    private static GPSManager mInstance;
    private final LocationManager mLocationManager;

    private GPSManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GPSManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GPSManager(context);
        }
        return mInstance;
    }

    public boolean isGPSEnable() {
        return isEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGPSOrNetworkProviderEnable() {
        return isGPSEnable() || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The newer of the GPS and the network provider's last fixes, or null when there is none.
     */
    public Location getLastLocation() {
        Location gps = lastKnown(LocationManager.GPS_PROVIDER);
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        return network == null || gps.getTime() >= network.getTime() ? gps : network;
    }

    /**
     * Asks the enabled providers for updates on the main thread.
     */
    public void startGPS(LocationListener listener) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (isEnabled(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no location permission: no updates
                }
            }
        }
    }

    public void stopGPS(LocationListener listener) {
        mLocationManager.removeUpdates(listener);
    }

    private boolean isEnabled(String provider) {
        return mLocationManager != null && mLocationManager.isProviderEnabled(provider);
    }

    private Location lastKnown(String provider) {
        try {
            return mLocationManager == null ? null : mLocationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
