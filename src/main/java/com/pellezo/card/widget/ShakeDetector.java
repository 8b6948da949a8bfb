package com.pellezo.card.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns accelerometer readings into shake events. Readings are throttled to one per
 * UPDATE_INTERVAL ms, and shakes are reported at most once per SHAKE_TIME ms.
 */
public class ShakeDetector implements SensorEventListener {
    /** The minimum time between two processed accelerometer updates. */
    static final int UPDATE_INTERVAL = 100;
    /**
     * Minimum gap in ms between two notified shakes.
     */
    static final int SHAKE_TIME = 1000;

    public static final String TAG = "ShakeDetector";

    /** The list of OnShakeListeners to notify. */
    List<OnShakeListener> mShakeListeners;

    /** The SensorManager that is used to register for accelerometer events. */
    SensorManager mSensorManager;

    /** The value of the x, y and z axes during the last update. */
    float mLastX, mLastY, mLastZ;

    /** The time of the last shake event. */
    long mLastShakeTime;

    /** The time of the last accelerometer sensor event update. */
    long mLastUpdateTime;

    /**
     * Called every time a shake occurs.
     */
    public interface OnShakeListener {
        public void onShake();
    }

    /**
     * Constructs a ShakeDetector.
     * 
     * @param context
     *            The context to use for obtaining a SensorManager.
     */
    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mShakeListeners = new ArrayList<OnShakeListener>();
    }

    /**
     * Adds the specified listener to the list of OnShakeListeners.
     * 
     * @param listener
     *            The OnShakeListener to add.
     */
    public void registerOnShakeListener(OnShakeListener listener) {
        // A listener that is already registered is not added twice, so each shake calls it only
        // once.
        if (!mShakeListeners.contains(listener)) {
            mShakeListeners.add(listener);
        }
    }

    /**
     * Removes the specified listener to the list of OnShakeListeners.
     * 
     * @param listener
     *            The OnShakeListener to remove
     */
    public void unRegisterOnShakeListener(OnShakeListener listener) {
        mShakeListeners.remove(listener);
    }

    /**
     * Notifies all OnShakeListeners that a shake has occured.
     */
    public void notifyListeners() {
        // Listeners must not register or unregister themselves inside onShake while this iterator
        // is open.
        Iterator<OnShakeListener> i = mShakeListeners.iterator();
        while (i.hasNext()) {
            OnShakeListener listener = i.next();
            listener.onShake();
        }
    }

    /**
     * Failures are printed and swallowed. If there is no accelerometer, or registration fails, no
     * events arrive and no shake is ever reported.
     */
    public void startDetect() {
        try {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                throw new UnsupportedOperationException();
            }
            boolean success = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (!success) {
                throw new UnsupportedOperationException();
            }
            // Backdating by 500 ms means the first shake can be reported 500 ms after start rather
            // than a full SHAKE_TIME later.
            mLastShakeTime = System.currentTimeMillis() - SHAKE_TIME / 2;
            mLastUpdateTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopDetect() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Process the SensorManager Events. If the detector has been started, this method will determine if a shake has
     * occured or not.
     */
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long diffTime = now - mLastUpdateTime;
        // Events arriving sooner than UPDATE_INTERVAL after the last processed one are dropped.
        if (diffTime < UPDATE_INTERVAL) {
            return;
        }

        mLastUpdateTime = now;

        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];

        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;

        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // Change in acceleration per ms, scaled by 10000. At a 100 ms gap, a change of 3 gives
        // 3/100*10000 = 300, so the change must exceed 20 to pass 2000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;

        if (speed > 2000) {
            // Even a strong reading is ignored until SHAKE_TIME ms have passed since the last
            // reported shake.
            if ((now - mLastShakeTime) > SHAKE_TIME) {
                notifyListeners();
                mLastShakeTime = now;
            }
        }
    }

}
