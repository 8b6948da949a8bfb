package com.pellezo.card.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * 对焦结束 1.5 秒后通知 setHandler 给的 Handler（obj 为是否对上焦），以便再次对焦。每次请求只通知一次。
 */
@SuppressWarnings("deprecation")
public class JWAutoFocusCallback implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL = 1500;

    private Handler mAutoFocusHandler;
    private int mAutoFocusMessage;

    public void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        mAutoFocusHandler = autoFocusHandler;
        mAutoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (mAutoFocusHandler != null) {
            mAutoFocusHandler.sendMessageDelayed(
                    mAutoFocusHandler.obtainMessage(mAutoFocusMessage, success), AUTO_FOCUS_INTERVAL);
            mAutoFocusHandler = null;
        }
    }
}
