package com.pellezo.card.message;

import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.tencentim.TIMController;

/**
 * 保持登录用户的即时通信连接：运行时每分钟（start() 时立即）检查一次，没有登录即时通信就重新连接
 * （JwApplication.getSocket() 注册长连接，再用保存的签名登录）。被挤下线后不再连接。
 * 断网时 pause() 暂停，start() 继续；finish() 结束，下次 getInstance() 新建。
 */
public class MessageMaintenanceThread extends Thread {

    private static final long CHECK_INTERVAL = 60 * 1000;

    private static MessageMaintenanceThread sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mPaused;
    private boolean mFinished;

    private MessageMaintenanceThread() {
        super("MessageMaintenanceThread");
        setDaemon(true);
    }

    public static synchronized MessageMaintenanceThread getInstance() {
        if (sInstance == null) {
            sInstance = new MessageMaintenanceThread();
        }
        return sInstance;
    }

    @Override
    public synchronized void start() {
        mPaused = false;
        if (getState() == State.NEW) {
            super.start();
        } else {
            notifyAll();
        }
    }

    public synchronized void pause() {
        mPaused = true;
    }

    public void finish() {
        synchronized (MessageMaintenanceThread.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        synchronized (this) {
            mFinished = true;
            notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (mPaused && !mFinished) {
                        wait();
                    }
                    if (mFinished) {
                        return;
                    }
                }
                keepConnected();
                synchronized (this) {
                    if (!mFinished) {
                        wait(CHECK_INTERVAL);
                    }
                }
            }
        } catch (InterruptedException e) {
            // ends the thread
        }
    }

    private void keepConnected() {
        boolean loggedIn = !"0".equals(PreferenceWrapper.get("userID", "0"))
                && !"0".equals(PreferenceWrapper.get("login", "0"));
        final TIMController tim = new TIMController();
        if (!loggedIn || TIMController.TIM_FORCE_OFFLINE || tim.isLogin()) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                JwApplication.mJwApplication.getSocket();
                tim.init();
            }
        });
    }
}
