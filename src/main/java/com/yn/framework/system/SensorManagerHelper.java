package com.yn.framework.system;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake (a sudden change of acceleration) with the accelerometer and tells the listener.
 */
public class SensorManagerHelper implements SensorEventListener {

    /**
     * Change of acceleration, in m/s², summed over the three axes, that counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 6f;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private long mInterval;
    private long mLastShakeTime;
    private float mLastX, mLastY, mLastZ;
    private boolean mHasLast;

    public SensorManagerHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    /**
     * Starts listening; two shakes are reported at least interval ms apart.
     */
    public void start(long interval) {
        mInterval = interval;
        mHasLast = false;
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (mHasLast) {
            float change = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
            long now = System.currentTimeMillis();
            if (change > SHAKE_THRESHOLD && now - mLastShakeTime >= mInterval) {
                mLastShakeTime = now;
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
            }
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        mHasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
