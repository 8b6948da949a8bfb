package com.yn.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that activities bind to (see YNAutomaticActivity.isStartServer): binding hands them the
 * service object itself.
 */
public abstract class YNService extends Service {

    private final IBinder mBinder = new YNBinder();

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
     * Called when a bound client leaves; subclasses drop what that client registered.
     */
    public void clear() {
    }
}
