/*
 * Handles camera device state changes and, once a device opens, starts the preview. It gives the
 * device to the shared CameraManager and asks the device for a capture session over three surfaces
 * the manager supplies, with the session callback and background handler also taken from the
 * manager. Each of the three callbacks first calls releaseCameraLock on the manager, so whatever
 * waits on that lock is freed whatever the outcome.
 */
package com.pellezo.card.camera.camera2.listener;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import com.pellezo.card.camera.camera2.CameraManager;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraStateCallbackImpl extends CameraDevice.StateCallback {
    private final CameraManager mCameraManager;
    private SurfaceTexture mTexture;

    public CameraStateCallbackImpl(CameraManager manager){
        mCameraManager = manager;
    }

    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        mCameraManager.releaseCameraLock();
        mCameraManager.setCameraDevice(cameraDevice);

        createCameraPreviewSession(cameraDevice);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createCameraPreviewSession(CameraDevice cameraDevice) {
        try {
            mTexture = mCameraManager.getPreView().getSurfaceTexture();
            Size previewSize = mCameraManager.getPreviewSize();

            // The texture's buffer is sized to the manager's preview size before a Surface is
            // wrapped around it, so the session delivers preview frames at that size.
            mTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            cameraDevice.createCaptureSession(
                    Arrays.asList(new Surface(mTexture), mCameraManager.getPreviewImageSurface(), mCameraManager.getCaptureImageReaderSurface()),
                    mCameraManager.getPreviewSessionCallback(),
                    mCameraManager.getBackgroundHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // If the session request fails, the device is closed rather than left open with no
            // preview.
            cameraDevice.close();
        }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        mCameraManager.releaseCameraLock();
        // The texture reference is dropped on disconnect so a later open fetches a fresh one from
        // the preview view.
        mTexture = null;
        cameraDevice.close();
    }

    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        mCameraManager.releaseCameraLock();
        cameraDevice.close();
    }
}
