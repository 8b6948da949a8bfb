package com.pellezo.card.camera.camera2.listener;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.pellezo.card.camera.camera2.CameraManager;

/**
 * Drives the camera from the texture view lifecycle. The camera opens when the surface exists, and
 * the preview is re-transformed when the surface size changes.
 */
public class SimpleSurfaceTextureListenerImpl implements TextureView.SurfaceTextureListener {

    private final CameraManager mCameraManager;

    public SimpleSurfaceTextureListenerImpl(CameraManager manager){
        mCameraManager = manager;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Open the camera once the texture view is available.
        mCameraManager.openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // If the surface has changed, adjust the transform matrix for the preview.
        mCameraManager.configureTreansform(width, height);
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself after this call.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
