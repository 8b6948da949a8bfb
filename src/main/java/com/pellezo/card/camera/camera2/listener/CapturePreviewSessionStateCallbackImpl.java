/*
 * Session state callback for the preview session. Once the session is configured, it is stored on
 * the CameraManager and a repeating request is started from the manager's preview request builder,
 * with results sent to the manager's preview capture callback on its background handler.
 */
package com.pellezo.card.camera.camera2.listener;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pellezo.card.camera.camera2.CameraManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CapturePreviewSessionStateCallbackImpl extends CameraCaptureSession.StateCallback {

    private final CameraManager mCameraManager;

    public CapturePreviewSessionStateCallbackImpl(CameraManager manager){
        mCameraManager = manager;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
        mCameraManager.setCameraCaptureSession(cameraCaptureSession);
        try {
            CaptureRequest.Builder previewRequestBuilder = mCameraManager.getPreviewRequestBuilder();
            // Continuous-picture autofocus is set on the shared builder before build(), so the
            // repeating request keeps focusing during preview.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            cameraCaptureSession
                    .setRepeatingRequest(previewRequestBuilder.build(), mCameraManager.getPreviewCaptureCallback(), mCameraManager.getBackgroundHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
        // A failed configuration only shows a short toast through the preview view's context, and
        // no request is started.
        Toast.makeText(mCameraManager.getPreView().getContext(), "Failed", Toast.LENGTH_SHORT).show();
    }

}
