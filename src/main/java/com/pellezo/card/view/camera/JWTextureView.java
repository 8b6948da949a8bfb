package com.pellezo.card.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.pellezo.card.widget.FocusableTextureView;

/**
 * 相机预览画面：camera2.CameraManager（CameraManagerNew 经由它打开相机）绑定的 TextureView，
 * 即宿主 Activity 的 FocusableTextureView。
 */
public class JWTextureView extends FocusableTextureView {

    public JWTextureView(Context context) {
        super(context);
    }

    public JWTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
