package com.pellezo.card.camera.camera2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Range;
import android.util.SizeF;
import android.view.TextureView;

import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.SystemUtil;

/**
 * CameraActivity 的 camera2 相机（Android 5.0 起）：打开、拍照和闪光灯交给 camera2.CameraManager，
 * 这里加上曝光补偿、对焦的触发与解锁，以及扫码用的预览画面：开始后每隔一会儿从预览的 TextureView
 * 取一张缩小的画面，在后台线程交给 IPreviewState，直到停止。
 * 打开相机时记下镜头的水平视角（UserSharePreferences.setCameraViewAngle），识别名片时用。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraManagerNew {

    public interface IPreviewState {
        /**
         * 一张预览画面；scale 是画面在屏幕上放大的倍数（TextureView 的宽 / bm 的宽）
         */
        void onPreview(Bitmap bm, float scale);
    }

    private static final long PREVIEW_INTERVAL = 300;
    private static final int PREVIEW_MAX_WIDTH = 720;

    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CameraManager mCameraManager;
    private TextureView mTextureView;
    private CameraManager.CameraStatusListener mStatusListener;
    private boolean mShutter;
    private boolean mIsOpenFlash;
    private Range<Integer> mExposureRange;
    private HandlerThread mPreviewThread;
    private Handler mPreviewHandler;
    private volatile IPreviewState mPreviewState;
    private volatile int mPreviewGeneration;

    public CameraManagerNew(Activity activity) {
        mActivity = activity;
    }

    public void hasShutter(boolean shutter) {
        mShutter = shutter;
        if (mCameraManager != null) {
            mCameraManager.hasShutter(shutter);
        }
    }

    public void setCameraStatusListener(CameraManager.CameraStatusListener listener) {
        mStatusListener = listener;
        if (mCameraManager != null) {
            mCameraManager.setCameraStatusListener(listener);
        }
    }

    /**
     * 在 textureView 上打开相机（界面回到前台时）
     */
    public void onResume(TextureView textureView) {
        mTextureView = textureView;
        mCameraManager = CameraManager.getInstance(mActivity);
        mCameraManager.setActivity(mActivity);
        mCameraManager.hasShutter(mShutter);
        mCameraManager.setCameraStatusListener(mStatusListener);
        readCharacteristics();
        mPreviewThread = new HandlerThread("CameraPreview");
        mPreviewThread.start();
        mPreviewHandler = new Handler(mPreviewThread.getLooper());
        mCameraManager.bindAndOpenCamera(textureView);
        if (mIsOpenFlash) {
            mCameraManager.openFlash();
        }
    }

    /**
     * 关闭相机，停止预览画面（界面离开前台时）
     */
    public void onPause() {
        stopPreViewStateListener();
        if (mPreviewThread != null) {
            mPreviewThread.quitSafely();
            mPreviewThread = null;
            mPreviewHandler = null;
        }
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
    }

    /**
     * 后置镜头的水平视角（记下）和曝光补偿范围
     */
    private void readCharacteristics() {
        android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager)
                mActivity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                mExposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                float[] focalLengths = characteristics.get(
                        CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                SizeF sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                if (focalLengths != null && focalLengths.length > 0 && sensor != null) {
                    UserSharePreferences.setCameraViewAngle((float) Math.toDegrees(
                            2 * Math.atan(sensor.getWidth() / (2 * focalLengths[0]))));
                }
                return;
            }
        } catch (CameraAccessException | RuntimeException e) {
            SystemUtil.printlnInfo("camera characteristics: " + e);
        }
    }

    public void takePicture() {
        if (mCameraManager != null && mCameraManager.getCaptureSession() != null) {
            mCameraManager.takePicture();
        }
    }

    public void openFlash() {
        mIsOpenFlash = true;
        if (mCameraManager != null) {
            mCameraManager.openFlash();
        }
    }

    public void closeFlash() {
        mIsOpenFlash = false;
        if (mCameraManager != null) {
            mCameraManager.closeFlash();
        }
    }

    public boolean isOpenFlash() {
        return mIsOpenFlash;
    }

    /**
     * 曝光补偿（档数，超出镜头的范围时取边界）
     */
    public void setExposure(double exposure) {
        int value = (int) Math.round(exposure);
        if (mExposureRange != null) {
            value = Math.max(mExposureRange.getLower(), Math.min(mExposureRange.getUpper(), value));
        }
        CaptureRequest.Builder builder = previewBuilder();
        if (builder != null) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
            repeat(builder);
        }
    }

    /**
     * 重新对焦一次（点按画面、晃动手机时），焦点锁定到 unlockFocus()
     */
    public void setTouchAutoFocus() {
        CaptureRequest.Builder builder = previewBuilder();
        if (builder == null) {
            return;
        }
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        capture(builder);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        repeat(builder);
    }

    /**
     * 解除对焦锁定，回到连续对焦（拍完一张后）
     */
    public void unlockFocus() {
        CaptureRequest.Builder builder = previewBuilder();
        if (builder == null) {
            return;
        }
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        capture(builder);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        repeat(builder);
    }

    /**
     * 预览请求；相机还没打开时为 null
     */
    private CaptureRequest.Builder previewBuilder() {
        if (mCameraManager == null || mCameraManager.getCaptureSession() == null) {
            return null;
        }
        try {
            return mCameraManager.getPreviewRequestBuilder();
        } catch (CameraAccessException | RuntimeException e) {
            SystemUtil.printlnInfo("preview request: " + e);
            return null;
        }
    }

    private void capture(CaptureRequest.Builder builder) {
        CameraCaptureSession session = mCameraManager.getCaptureSession();
        try {
            session.capture(builder.build(), mCameraManager.getPreviewCaptureCallback(),
                    mCameraManager.getBackgroundHandler());
        } catch (CameraAccessException | RuntimeException e) {
            SystemUtil.printlnInfo("capture: " + e);
        }
    }

    private void repeat(CaptureRequest.Builder builder) {
        CameraCaptureSession session = mCameraManager.getCaptureSession();
        try {
            session.setRepeatingRequest(builder.build(), mCameraManager.getPreviewCaptureCallback(),
                    mCameraManager.getBackgroundHandler());
        } catch (CameraAccessException | RuntimeException e) {
            SystemUtil.printlnInfo("repeating request: " + e);
        }
    }

    /**
     * 开始把预览画面交给 previewState
     */
    public void startPreViewStateListener(IPreviewState previewState) {
        setPreviewStateListener(previewState);
    }

    /**
     * 预览画面交给 previewState（相机画面出来后开始）；null 即停止
     */
    public void setPreviewStateListener(IPreviewState previewState) {
        mPreviewState = previewState;
        mPreviewGeneration++;
        mMainHandler.removeCallbacks(mGrabPreview);
        if (previewState != null) {
            mMainHandler.postDelayed(mGrabPreview, PREVIEW_INTERVAL);
        }
    }

    public void stopPreViewStateListener() {
        setPreviewStateListener(null);
    }

    /**
     * 主线程上从 TextureView 取一张画面，在预览线程交给 IPreviewState，之后再取下一张
     */
    private final Runnable mGrabPreview = new Runnable() {
        @Override
        public void run() {
            final IPreviewState previewState = mPreviewState;
            final Handler previewHandler = mPreviewHandler;
            final int generation = mPreviewGeneration;
            if (previewState == null) {
                return;
            }
            if (previewHandler == null || mTextureView == null || !mTextureView.isAvailable()
                    || mTextureView.getWidth() == 0) {
                mMainHandler.postDelayed(this, PREVIEW_INTERVAL);
                return;
            }
            int viewWidth = mTextureView.getWidth();
            int width = Math.min(viewWidth, PREVIEW_MAX_WIDTH);
            final float scale = (float) viewWidth / width;
            final Bitmap bitmap = mTextureView.getBitmap(width,
                    (int) (mTextureView.getHeight() / scale));
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null && mPreviewState == previewState) {
                        previewState.onPreview(bitmap, scale);
                    }
                    if (mPreviewState == previewState && mPreviewGeneration == generation) {
                        mMainHandler.postDelayed(mGrabPreview, PREVIEW_INTERVAL);
                    }
                }
            });
        }
    };
}
