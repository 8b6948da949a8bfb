package com.pellezo.card.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧相机接口（android.hardware.Camera）的参数：竖屏预览（画面转 90 度），按屏幕选预览尺寸，
 * 选同比例中最大的拍照尺寸，连续对焦，手电筒（闪光灯常亮）开关，点按对焦的区域，
 * 以及扫码框在预览帧里的位置。
 */
@SuppressWarnings("deprecation")
public class CameraConfiguration {

    private static final int DISPLAY_ORIENTATION = 90;
    private static final int FOCUS_AREA_HALF = 100;

    private final Point mScreenResolution = new Point();
    private Point mCameraResolution;

    public CameraConfiguration(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(mScreenResolution);
    }

    /**
     * 选出预览尺寸：与竖屏画面（宽高互换）比例最接近的，比例相同时取面积与屏幕最接近的
     */
    public void initFromCameraParameters(Camera camera) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        int screenLong = Math.max(mScreenResolution.x, mScreenResolution.y);
        int screenShort = Math.min(mScreenResolution.x, mScreenResolution.y);
        float screenRatio = (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs((float) size.width / size.height - screenRatio);
            long areaDiff = Math.abs((long) size.width * size.height - (long) screenLong * screenShort);
            if (ratioDiff < bestRatioDiff - 0.01f
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        mCameraResolution = best == null ? new Point(screenLong, screenShort)
                : new Point(best.width, best.height);
    }

    /**
     * 预览帧的宽高（横向，相机传感器的方向）
     */
    public Point getCameraResolution() {
        return mCameraResolution;
    }

    /**
     * light 为 true 时打开手电筒，否则关闭
     */
    public void setDesiredCameraParameters(Camera camera, boolean light) {
        Camera.Parameters parameters = camera.getParameters();
        if (mCameraResolution != null) {
            parameters.setPreviewSize(mCameraResolution.x, mCameraResolution.y);
            Camera.Size picture = largestPictureSize(parameters, mCameraResolution);
            if (picture != null) {
                parameters.setPictureSize(picture.width, picture.height);
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flash = light ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(flash)) {
            parameters.setFlashMode(flash);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(DISPLAY_ORIENTATION);
    }

    private static Camera.Size largestPictureSize(Camera.Parameters parameters, Point preview) {
        Camera.Size largest = null;
        float ratio = (float) preview.x / preview.y;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (Math.abs((float) size.width / size.height - ratio) <= 0.05f
                    && (largest == null || size.width * size.height > largest.width * largest.height)) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * 对焦（和测光）区域移到屏幕上点 point 的周围；point 为 null 时恢复为由相机决定
     */
    public void changeFocusArea(Camera camera, PointF point) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Area> areas = null;
        if (point != null) {
            // 竖屏预览：屏幕的纵向是传感器的横向，坐标换算到相机的 -1000..1000
            int x = (int) (point.y / mScreenResolution.y * 2000 - 1000);
            int y = (int) ((1 - point.x / mScreenResolution.x) * 2000 - 1000);
            Rect rect = new Rect(clamp(x - FOCUS_AREA_HALF), clamp(y - FOCUS_AREA_HALF),
                    clamp(x + FOCUS_AREA_HALF), clamp(y + FOCUS_AREA_HALF));
            areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(rect, 1000));
        }
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * 扫码框在预览帧（宽 width、高 height，横向）中的位置。cut 是扫码框在竖屏画面中的 x、y、宽、高
     * （占画面的比例，ViewfinderView.getCutSize()）；比例无效时为整帧。
     */
    public Rect getFramingRectInPreview(float[] cut, int width, int height) {
        Rect frame = new Rect(0, 0, width, height);
        for (float f : cut) {
            if (Float.isNaN(f) || Float.isInfinite(f)) {
                return frame;
            }
        }
        // 画面顺时针转了 90 度：画面的 y 是帧的 x，画面的 x 从右往左是帧的 y
        Rect rect = new Rect((int) (cut[1] * width), (int) ((1 - cut[0] - cut[2]) * height),
                (int) ((cut[1] + cut[3]) * width), (int) ((1 - cut[0]) * height));
        return rect.intersect(frame) && !rect.isEmpty() ? rect : frame;
    }
}
