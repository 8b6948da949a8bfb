package com.yn.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Service that activities bind to (see YNAutomaticActivity.isStartServer): binding hands them the
 * service object itself.
 */
public abstract class YNService extends Service {

    private final IBinder mBinder = new YNBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public class YNBinder extends Binder {
        public YNService getService() {
            return YNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Runs the runnable on the main thread, e.g. to tell bound activities about work done in the
     * background.
     */
    protected void updateUI(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Called when a bound client leaves; subclasses drop what that client registered.
     */
    public void clear() {
    }
}
