/*
 * Preview capture callback that keeps a reference to the CameraManager and takes no action when a
 * preview frame's capture completes.
 */
package com.pellezo.card.camera.camera2.listener;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.support.annotation.NonNull;

import com.pellezo.card.camera.camera2.CameraManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CapturePreviewCallbackImpl extends CameraCaptureSession.CaptureCallback {

    private final CameraManager mCameraManager;

    public CapturePreviewCallbackImpl(CameraManager manager){
        mCameraManager = manager;
    }

    /**
     * Left empty, so each completed repeating preview result is accepted without reading any of
     * its metadata.
     */
    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
    }

}
