package com.pellezo.card.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 把一帧预览画面交给 setHandler 给的 Handler：消息的 arg1、arg2 是帧的宽高，obj 是帧数据（NV21）。
 * 每次请求只交一帧，之后要再 setHandler。
 */
@SuppressWarnings("deprecation")
public class JWPreviewCallback implements Camera.PreviewCallback {

    private final CameraConfiguration mConfiguration;
    private final boolean mUseOneShotPreviewCallback;
    private Handler mPreviewHandler;
    private int mPreviewMessage;

    public JWPreviewCallback(CameraConfiguration configuration, boolean useOneShotPreviewCallback) {
        mConfiguration = configuration;
        mUseOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        mPreviewHandler = previewHandler;
        mPreviewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mUseOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        Point resolution = mConfiguration.getCameraResolution();
        if (mPreviewHandler != null && resolution != null) {
            mPreviewHandler.obtainMessage(mPreviewMessage, resolution.x, resolution.y, data).sendToTarget();
            mPreviewHandler = null;
        }
    }
}
