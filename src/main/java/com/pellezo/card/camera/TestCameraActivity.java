/*
 * Test screen that lays out a TextureView and hands it to the shared camera2 CameraManager
 * singleton, which previews a camera that is not front-facing onto it. open starts this screen
 * from any Context.
 */
package com.pellezo.card.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;

import com.pellezo.card.R;

/**
 * 自定义相机测试类
 */
public class TestCameraActivity extends Activity {
    private TextureView mTextureView;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.a);
        mTextureView = (TextureView) findViewById(R.id.text);

        com.pellezo.card.camera.camera2.CameraManager manager =
                com.pellezo.card.camera.camera2.CameraManager.getInstance(this);
        // Opens at once only if the view already has a size; otherwise it waits for the surface
        // listener it installs.
        manager.bindAndOpenCamera(mTextureView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void open(Context ctx) {
        ctx.startActivity(new Intent(ctx, TestCameraActivity.class));
    }

}
