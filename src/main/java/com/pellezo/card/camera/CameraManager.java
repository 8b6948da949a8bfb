package com.pellezo.card.camera;

import android.content.Context;

/**
 * 扫码用的旧相机设置：CameraActivity 打开相机前 init，扫码解码（CaptureActivityHandler）从这里取
 * CameraConfiguration，把预览帧裁到扫码框。
 */
public final class CameraManager {

    private static CameraConfiguration sConfiguration;

    private CameraManager() {
    }

    public static void init(Context context, CameraConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static CameraConfiguration getConfiguration() {
        return sConfiguration;
    }
}
