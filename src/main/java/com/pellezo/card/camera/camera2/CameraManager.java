/*
 * Drives one camera2 camera that is not front-facing for on-screen preview, single-frame YUV grabs
 * for scanning, and JPEG stills, kept as a process-wide singleton that the callback objects are
 * built around. bindAndOpenCamera starts the background HandlerThread and the shutter sound.
 * openCamera then picks the camera, sizes the preview and two ImageReaders, sets the TextureView
 * matrix and asks the system to open the device. The device and session reach this class only
 * through setCameraDevice and setCameraCaptureSession. After that, one shared request builder is
 * reused for every repeating preview, flash change, focus tap and still capture. release closes
 * everything and clears the singleton, so the next getInstance builds a fresh object.
 */
package com.pellezo.card.camera.camera2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.pellezo.card.camera.camera2.listener.CameraStateCallbackImpl;
import com.pellezo.card.camera.camera2.listener.CapturePreviewCallbackImpl;
import com.pellezo.card.camera.camera2.listener.CapturePreviewSessionStateCallbackImpl;
import com.pellezo.card.camera.camera2.listener.SimpleSurfaceTextureListenerImpl;
import com.pellezo.card.view.camera.JWTextureView;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 自定义相机
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraManager {
    private static final int STATE_PREVIEW = 0;
    /**
     * Camera state: Waiting for the focus to be locked.
     */
    private static final int STATE_WAITING_LOCK = 1;
    /**
     * Message code posted to mMainHandler after a still capture; handling it restores the
     * repeating preview.
     */
    private static final int WHAT_ON_CAPTURE_COMPLETED = 1;
    /**
     * Camera state: Waiting for the exposure to be precapture state.
     */
    private static final int STATE_WAITING_PRECAPTURE = 2;
    /**
     * Camera state: Waiting for the exposure state to be something other than precapture.
     */
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * Camera state: Picture was taken.
     */
    private static final int STATE_PICTURE_TAKEN = 4;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Milliseconds to wait after a still capture completes before the preview request is
     * resubmitted.
     */
    private static final int CAPTURE_COMPLETED_DELAY = 2000;
    /**
     * Filled by getInstance and reset to null by release.
     */
    private static CameraManager instance;
    /**
     * 相机以及关联的Activity上下文
     */
    private CameraDevice mCameraDevice;

    private Activity mActivity;
    private Size mPreviewSize;
    private TextureView mPreView;
    private Surface mPreviewSurface;
    /**
     * 预览的时候返回图片的集合
     */
    private ImageReader mPreviewImageReader;
    private ImageReader mCaptureImageReader;
    private Surface mCaptureImageReaderSurface;
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraCaptureSession mCameraCaptureSession;
    private SimpleSurfaceTextureListenerImpl mTextureListener;
    private CameraDevice.StateCallback mPreviewStateCallBack;
    private CapturePreviewCallbackImpl mPreviewCaptureCallback;
    private CapturePreviewSessionStateCallbackImpl mPreviewSessionCallback;
    private CameraStatusListener mStatusListener;
    private HandlerThread mHandlerThread;
    private Handler mBackgroundHandler;
    private IPreviewState mPreviewListener;
    private android.hardware.camera2.CameraManager mCameraManager;
    /**
     * A single permit that serialises device teardown in closeCamera; releaseCameraLock lets
     * outside code give a permit back.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Handler() binds to the Looper of the thread that constructs this object. It only reacts to
     * WHAT_ON_CAPTURE_COMPLETED, by restarting the repeating preview.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_CAPTURE_COMPLETED:
                    updatePreview();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by setUpCameraOutputs and passed to the system openCamera.
     */
    private String mCameraId;
    private boolean mFlashSupported;
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * 音效相关属性
     */
    private MediaActionSound mMediaActionSound;
    /**
     * 拍照时是否有快门声音
     */
    private boolean mShutterFlag;
    /**
     * 是否启用闪光灯
     */
    private boolean mIsOpenFlash;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public static float SIZE = 1.0f;

    public static int index = 0;

    /**
     * Callbacks built later are given the static instance field, not this, so an object built here
     * directly hands them whatever getInstance last stored.
     */
    public CameraManager(Activity ctx) {
        mActivity = ctx;
    }

    /**
     * Only names the file and does not create it. The name is a fixed prefix plus local time to
     * the second, so two calls in the same second return the same path.
     */
    static File getOutputMediaFile() {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyy-MMdd-HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "pellezo_camera" + timeStamp +
                ".jpg");
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Tears down the current singleton; does nothing when there is none.
     */
    public static void closeCameraAll() {
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * 获取单例对象
     */
    public static CameraManager getInstance(Activity ctx) {
        // Later calls ignore ctx and return the existing object; setActivity points it at a
        // different Activity.
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * The order is callbacks, then device and readers, then the thread. The camera is closed while
     * the background handler still runs, and clearing instance makes the next getInstance create a
     * new object.
     */
    public void release() {
        unRegisteCallback();
        closeCamera();
        stopBackgroundThread();
        mActivity = null;
        instance = null;
    }

    private void unRegisteCallback() {
        mPreviewStateCallBack = null;
        mPreviewCaptureCallback = null;
        mPreviewSessionCallback = null;
    }

    /**
     * 拍摄一张照片, 完成后延时恢复预览
     */
    public void takePicture() {
        // mMediaActionSound is created in bindAndOpenCamera, so with the shutter flag on, that
        // call must come first.
        if (mShutterFlag) {
            mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        try {
            // This is the shared builder with the JPEG reader surface added.
            // getRequestBuilder(false) removes nothing, so the preview targets also receive this
            // frame.
            CaptureRequest request = getCaptureRequestBuilder().build();
            mCameraCaptureSession.capture(request, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull
                        CaptureRequest request, @NonNull TotalCaptureResult result) {

                    // After CAPTURE_COMPLETED_DELAY (2000 ms) on the main handler, updatePreview
                    // rebuilds the targets, which drops the JPEG surface again, and restarts the
                    // repeating request.
                    mMainHandler.sendEmptyMessageDelayed(WHAT_ON_CAPTURE_COMPLETED,
                            CAPTURE_COMPLETED_DELAY);

                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the current {@link CameraDevice}.
     */
    private void closeCamera() {
        try {
            // Blocks until the single permit is free, so this teardown does not run alongside
            // another holder of the lock.
            mCameraOpenCloseLock.acquire();
            // The session is closed before the device it was created from.
            if (null != mCameraCaptureSession) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mCaptureImageReader) {
                mCaptureImageReader.close();
                mCaptureImageReader = null;
            }
            if (null != mPreviewImageReader) {
                mPreviewImageReader.close();
                mPreviewImageReader = null;
            }
            if (null != mMediaActionSound) {
                mMediaActionSound.release();
            }
        } catch (InterruptedException e) {
            // Interruption while waiting for the permit surfaces as an unchecked exception.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        if (mHandlerThread != null) {
            // quitSafely lets messages already queued run before the looper stops, and join waits
            // for the thread to end. The fields are cleared only when join returns normally.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
                mHandlerThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void initBackgroundThread(String threadName) {
        // mBackgroundHandler runs on this thread's Looper. Camera callbacks, capture results and
        // ImageReader listeners are all given this handler, so they run off the main thread.
        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
    }

    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * 绑定TextureView 并且控制相机的打开
     * 由于TextureView的创建耗时, 当TextureView的可用性 改变时, 设置监听器
     */
    public void bindAndOpenCamera(TextureView preview) {
        mPreView = preview;
        initBackgroundThread("CameraBackground");
        initShutter();
        // The listener receives the static instance, so this should be called on the object
        // returned by getInstance.
        mTextureListener = new SimpleSurfaceTextureListenerImpl(instance);
        preview.setSurfaceTextureListener(mTextureListener);
        // A view that already has a size (either side above zero) is opened straight away;
        // otherwise opening is left to the surface listener.
        if (preview.getHeight() > 0 || preview.getWidth() > 0) {
            openCamera(preview.getHeight(), preview.getWidth());
        }

    }

    private void initShutter() {
        // Preloads the click so that takePicture can play it without a load delay.
        mMediaActionSound = new MediaActionSound();
        mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * 打开相机
     */
    public void openCamera(int width, int height) {
        // Skipped after release, which clears mActivity. The order matters. Callbacks come first
        // because the system openCamera takes mPreviewStateCallBack. setUpCameraOutputs fills
        // mCameraManager, mCameraId and mPreviewSize, which the transform and the open call then
        // use.
        if (mActivity != null) {
            SystemUtil.printlnInfo("打开相机中...");
            initCallback();
            setUpCameraOutputs(width, height);
            configureTreansform(width, height);
            try {
                // Wraps the view's current SurfaceTexture, which TextureView reports as null until
                // the view is available.
                mPreviewSurface = new Surface(mPreView.getSurfaceTexture());
                // The device arrives later, on mBackgroundHandler, through the state callback.
                // Access, argument and permission failures go to the status listener instead.
                mCameraManager.openCamera(mCameraId, mPreviewStateCallBack,
                        mBackgroundHandler);
            } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                listenerPlatformError(mActivity, e);
            }
        }
    }

    public Surface getPreviewImageSurface() {
        // Throws NullPointerException while the reader is null, before setUpCameraOutputs has run
        // or after closeCamera.
        return mPreviewImageReader.getSurface();
    }

    public Surface getCaptureImageReaderSurface() {
        return mCaptureImageReaderSurface;
    }

    private void listenerPlatformError(Activity context, Exception e) {
        if (mStatusListener != null) {
            mStatusListener.onOpenError(context, e);
        }
    }

    private void initCallback() {
        // Fresh callback objects on every open, each tied to the static instance.
        mPreviewStateCallBack = new CameraStateCallbackImpl(instance);
        mPreviewSessionCallback = new CapturePreviewSessionStateCallbackImpl(instance);
        mPreviewCaptureCallback = new CapturePreviewCallbackImpl(instance);
    }

    /**适配屏幕, 另外如果与相机预览的分辨率不匹配,会挤压变形
     * 旋转和拉伸TextureView的矩阵
     * @param width  The width of TextureView
     * @param height The height of TextureView
     */

    public void configureTreansform(int width, int height) {
        // Leaves the matrix untouched until a preview size has been chosen. getPreView casts to
        // JWTextureView, so any other TextureView type throws ClassCastException here.
        if (getPreView() == null || mPreviewSize == null || mActivity == null) return;

        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix finalRect = new Matrix();
        RectF viewRectF = new RectF(0, 0, width, height);
        //相机默认画面与preview是垂直关系 所以交错宽高
        RectF cameraRectF = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float pointX = viewRectF.centerX();
        float pointY = viewRectF.centerY();
        // In landscape, the camera rectangle is centred on the view and the view is mapped onto
        // it. It is then scaled by the larger ratio so the preview covers the view, and rotated
        // about the centre. For example, a 1920x1080 view with a 1440x1080 preview gives scaleX
        // 1080/1080 = 1 and scaleY 1920/1440 ≈ 1.33, so the scale is 1.33.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            //平移处理 将坐标系的原点 对齐
            cameraRectF.offset(pointX - cameraRectF.centerX(),
                    pointY - cameraRectF.centerY());
            finalRect.setRectToRect(viewRectF, cameraRectF,
                    Matrix.ScaleToFit.FILL);
            float scaleX = (float) height / mPreviewSize.getHeight();
            float scaleY = (float) width / mPreviewSize.getWidth();
            float scale = Math.max(scaleX, scaleY);
            finalRect.postScale(scale, scale, pointX, pointY);
            // ROTATION_90 is 1 and ROTATION_270 is 3, so the turn is 90*(1-2) = -90 degrees or
            // 90*(3-2) = 90 degrees.
            finalRect.postRotate(90 * (rotation - 2), pointX, pointY);
        } else if (Surface.ROTATION_180 == rotation) {
            // Upside-down portrait only needs a half turn. ROTATION_0 keeps the identity matrix,
            // which replaces any earlier transform.
            finalRect.postRotate(180, pointX, pointY);
        }
        mPreView.setTransform(finalRect);
    }

    /**
     * 打开相机, 初始化需要的
     * 1. 相机能支持的preview的size
     * 2. JPEG图片返回的大小
     * 3. 拍照和扫码用的ImageReader
     * 4. 初始化相机id
     *
     * @param width  The width of TextureView
     * @param height The height of TextureView
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpCameraOutputs(int width, int height) {
        // Stored in a field because openCamera uses it after this method returns.
        mCameraManager = (android.hardware.camera2.CameraManager)
                mActivity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera that is not front-facing and has a stream configuration map,
            // then returns. If none qualifies, every field set below keeps its previous value.
            for (String cameraId : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics
                        = mCameraManager.getCameraCharacteristics(cameraId);
                //判断相机前后摄像头 如果是前置的 掠过
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics
                        .SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                //关键 赋值得到相机参数
                mCameraCharacteristics = characteristics;
                //当相机是90/270旋转时需要转换 宽高
                int displayRotation = mActivity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                //获取相机传感器得到方向
                int sensorOrientation = characteristics.get(CameraCharacteristics
                        .SENSOR_ORIENTATION);
                // The bound is swapped when sensor and display are a quarter turn apart. For
                // example, ROTATION_0 with sensorOrientation 90 turns a 1080x1920 display into a
                // 1920x1080 bound.
                boolean swappedDimensions = false;
                //设置swappedDimensions --> if rotate surface 90 or 270
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    default:
                        break;
                }
                Point displaySize = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
                int maxPreviewWidth = displaySize.x;
                int maxPreviewHeight = displaySize.y;
                if (swappedDimensions) {
                    maxPreviewWidth = displaySize.y;
                    maxPreviewHeight = displaySize.x;
                }
                if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                    maxPreviewHeight = MAX_PREVIEW_WIDTH;
                }
                // Three size lists come from the same map: SurfaceTexture for the on-screen
                // preview, YUV_420_888 for scan frames and JPEG for stills.
                Size[] choicesPreview = map.getOutputSizes(SurfaceTexture.class);
                Size[] choicesQR = map.getOutputSizes(ImageFormat.YUV_420_888);
                Size[] choices = map.getOutputSizes(ImageFormat.JPEG);
                //获取宽高比
                Size viewSize = new Size(mPreView.getHeight(), mPreView.getWidth());
                // The still size is index 2 of the JPEG list, so that list needs at least three
                // entries.
                Size largestPreview = choices[2];
                mPreviewSize = chooseOptimalSize(choicesPreview, width, height, viewSize);
                Size smallPreviewSize = chooseQRSize(choicesQR, width, height, viewSize);
                // Up to five JPEG images can be held at once; the listener closes each one after
                // copying it.
                mCaptureImageReader = ImageReader.newInstance(largestPreview.getWidth(),
                        largestPreview.getHeight(), ImageFormat.JPEG, 5);
//生成扫码的imageReader
                //YUV_420_888 qrsize
                mPreviewImageReader = ImageReader.newInstance(smallPreviewSize.getWidth(),
                        smallPreviewSize.getHeight(), ImageFormat.YUV_420_888, 1);
                mCaptureImageReader.setOnImageAvailableListener(
                        new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader reader) {
                                // Plane 0 of a JPEG image holds the whole encoded file. It is
                                // copied into a new array and handed to the status listener on the
                                // background thread before the image is closed.
                                Image image = reader.acquireNextImage();
                                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                                byte[] data = new byte[buffer.remaining()];
                                buffer.get(data);
                                listenerPlatformComplete(data);
                                image.close();
                            }
                        }, mBackgroundHandler);
                mCaptureImageReaderSurface = mCaptureImageReader.getSurface();
                mPreviewImageReader.setOnImageAvailableListener(
                        new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader reader) {
                                // The listener is read once and then cleared, so each
                                // setPreviewStateListener call yields at most one frame. Clearing
                                // it also calls updatePreview, which drops the YUV surface from
                                // the repeating request.
                                IPreviewState previewListener = mPreviewListener;
                                SystemUtil.printlnInfo("mPreViewListener = " + (previewListener ==
                                        null));
                                setPreviewStateListener(null);
                                Image image = reader.acquireNextImage();
                                Image.Plane[] planes = image.getPlanes();
                                // Only plane 0, the Y (luminance) plane of YUV_420_888, is copied.
                                // The crop rect tells the receiver which part of the frame is
                                // valid.
                                ByteBuffer buffer = planes[0].getBuffer();
                                byte[] data = new byte[buffer.remaining()];
                                buffer.get(data);
                                if (previewListener != null) {
                                    previewListener.onPreview(data, image.getCropRect());
                                }
                                image.close();
                            }
                        }, mBackgroundHandler);
                int activityOrientation = mActivity.getResources().getConfiguration().orientation;
                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A missing FLASH_INFO_AVAILABLE entry is treated as no flash.
                mFlashSupported = available == null ? false : available;
                mCameraId = cameraId;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag is stored even with no builder yet, but the torch only takes effect when an
     * existing preview builder is resubmitted as the repeating request.
     */
    public void openFlash() {
        mIsOpenFlash = true;
        if (mPreviewBuilder != null) {
            mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            updatePreview(mPreviewBuilder);
        }
    }

    public void closeFlash() {
        mIsOpenFlash = false;
        if (mPreviewBuilder != null) {
            mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            updatePreview(mPreviewBuilder);
        }
    }

    /**
     * The bytes here come from the JPEG capture reader, and points is always passed as null.
     */
    private void listenerPlatformComplete(byte[] nv21) {
        if (mStatusListener != null) {
            mStatusListener.onComplete(nv21, null);
        }
    }

    /**
     * 选择扫码用的预览尺寸
     */
    private Size chooseQRSize(Size[] choices, int width, int height, Size aspectRatio) {
        // Returns the first listed size that passes the API rule, with no aspect check. Above
        // Lollipop, any height that is a multiple of 480 passes, such as 640x480 or 1280x960. On
        // Lollipop only 800x480 passes. chooseOptimalSize runs only when nothing matches.
        int version = SystemUtil.getAndroidApi();
        for (Size s : choices) {
            if (version > Build.VERSION_CODES.LOLLIPOP && s.getHeight() % 480 == 0
                    || version == Build.VERSION_CODES.LOLLIPOP && s.getHeight() == 480
                    && s.getWidth() == 800) {
                return s;
            }
        }
        return chooseOptimalSize(choices, width, height, aspectRatio);
    }

    /**
     * Keeps sizes whose height equals width*h/w in integer arithmetic and that are at least width
     * by height. For example, aspect 1920x1080 accepts 1280x720, because 1280*1080/1920 = 720.
     * With nothing kept, the first listed size is returned whatever its shape. An aspect width of
     * 0 throws ArithmeticException.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {

        //聚集所有符合宽高比且不小于指定宽高的尺寸
        List<Size> bigEnough = new ArrayList<>();
        //转换宽高比 用宽计算高
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            int tempW = option.getWidth();
            int tempH = option.getHeight();
            if (tempH == tempW * h / w && tempW >= width && tempH >= height) {
                bigEnough.add(option);
            }
        }

        if (bigEnough.size() > 0) {
            //比较器按面积倒序, 取到的是其中面积最大的
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else {
            Log.e("nonono", "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    private Size swapSize(Size s) {
        return new Size(s.getHeight(), s.getWidth());
    }

    /**
     * 释放锁
     */
    public void releaseCameraLock() {
        mCameraOpenCloseLock.release();
    }

    public JWTextureView getPreView() {
        return (JWTextureView) mPreView;
    }

    public void setCameraDevice(CameraDevice camera) {
        this.mCameraDevice = camera;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public void setCameraCaptureSession(CameraCaptureSession session) {
        this.mCameraCaptureSession = session;
    }

    private boolean getFlashSupported() {
        return mFlashSupported;
    }

    public CameraCaptureSession.CaptureCallback getPreviewCaptureCallback() {
        return mPreviewCaptureCallback;
    }

    public CapturePreviewSessionStateCallbackImpl getPreviewSessionCallback() {
        return mPreviewSessionCallback;
    }

    public CameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public CameraCaptureSession getCaptureSession() {
        return mCameraCaptureSession;
    }

    /**
     * One builder, created from TEMPLATE_PREVIEW on first use and then reused, so flash, focus
     * regions and targets carry over between preview and capture. For preview it adds the preview
     * surface, adds or removes the YUV reader depending on whether a preview listener is set, and
     * removes the JPEG surface. For a capture it only adds the JPEG surface. It needs
     * mCameraDevice, and mPreviewSurface from openCamera.
     */
    private CaptureRequest.Builder getRequestBuilder(boolean preview) throws CameraAccessException {
        if (mPreviewBuilder == null) {
            mPreviewBuilder = mCameraDevice.createCaptureRequest
                    (CameraDevice.TEMPLATE_PREVIEW);
        }
        if (preview) {
            mPreviewBuilder.addTarget(mPreviewSurface);
            if (mPreviewListener != null) {
                mPreviewBuilder.addTarget(mPreviewImageReader.getSurface());
            } else {
                SystemUtil.printlnInfo("移除了preview");
                mPreviewBuilder.removeTarget(mPreviewImageReader.getSurface());
            }
            mPreviewBuilder.removeTarget(mCaptureImageReaderSurface);
        } else {
            mPreviewBuilder.addTarget(mCaptureImageReaderSurface);
        }
        return mPreviewBuilder;
    }

    /**
     * 获取预览请求的Builder
     */
    public CaptureRequest.Builder getPreviewRequestBuilder() throws CameraAccessException {
        return getRequestBuilder(true);
    }

    private CaptureRequest.Builder getCaptureRequestBuilder() throws CameraAccessException {
        return getRequestBuilder(false);
    }

    /**
     * 自动曝光的模式
     */
    public void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        // Sets the auto-flash exposure mode only when the chosen camera reports a flash; otherwise
        // the builder is unchanged.
        if (getFlashSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    /**
     * 用户点击屏幕, 使之对焦
     */
    public void setTouchAutoFocus(MotionEvent event) {
        // Does nothing until a camera has been set up and a preview builder exists.
        if (mCameraCharacteristics != null && mPreviewBuilder != null) {
            Rect rect = mCameraCharacteristics.get(CameraCharacteristics
                    .SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            int focusAreaSize = 200;
            assert rect != null;
            int width = rect.right;
            int height = rect.bottom;
            int viewWidth = mPreView.getWidth();
            int viewHeigth = mPreView.getHeight();
            int ex = (int) event.getX();
            int ey = (int) event.getY();
            // Scales the tap from view pixels to the sensor's active array. With a 4000-wide
            // array, a 1080-wide view and a tap at x 540, left = (540*4000 - 200)/1080 = 1999.
            int left = (ex * width - focusAreaSize) / viewWidth;
            int top = (ey * height - focusAreaSize) / viewHeigth;
            left = clamp(left, 0, width);
            top = clamp(top, 0, height);
            Rect focusRect = new Rect(left, top, left + focusAreaSize, top + focusAreaSize);
            // Weight 500 sits in camera2's metering weight range of 0 to 1000.
            MeteringRectangle meteringRectangle = new MeteringRectangle(focusRect, 500);
            MeteringRectangle[] meteringRectangleArr = new MeteringRectangle[]{meteringRectangle};
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangleArr);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                    .CONTROL_AF_TRIGGER_START);
            SystemUtil.printlnInfo("再一次聚焦");
            // The trigger goes out once, on a single capture; the repeating request keeps the new
            // regions with the trigger back at idle, so focus can settle.
            try {
                // getPreviewRequestBuilder re-applies the preview targets before this one-off
                // request is built.
                mCameraCaptureSession.capture(getPreviewRequestBuilder().build(),
                        mPreviewCaptureCallback, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                    .CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
        }
    }

    private int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }

    /**
     * 更新预览界面
     */
    private void updatePreview() {
        // Recomputes the preview targets from the current listener state and resubmits them as the
        // repeating request. It runs after captures, focus taps and listener changes. Any
        // exception, including a null device or session before the camera is open, is printed and
        // swallowed.
        try {
            mPreviewBuilder = getPreviewRequestBuilder();
            updatePreview(mPreviewBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("updatePreview", "ExceptionExceptionException");
        }
    }

    /**
     * Replaces whatever repeating request the session had; results go to mPreviewCaptureCallback
     * on the background thread.
     */
    private void updatePreview(CaptureRequest.Builder builder) {
        try {
            mCameraCaptureSession.setRepeatingRequest(builder.build(), mPreviewCaptureCallback,
                    mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setCameraStatusListener(CameraStatusListener l) {
        this.mStatusListener = l;
    }

    /**
     * Setting a listener adds the YUV reader to the repeating request. The reader's callback
     * clears it after one frame, so a caller wanting more frames must call this again each time.
     */
    public void setPreviewStateListener(IPreviewState l) {
        mPreviewListener = l;
        updatePreview();
    }

    /**
     * Read only by takePicture.
     */
    public void hasShutter(boolean v) {
        mShutterFlag = v;
    }

    /**
     * onPreview runs on the background thread with a copied Y plane and the image crop rectangle.
     */
    public interface IPreviewState {
        void onPreview(byte[] data, Rect cropRect);
    }

    /**
     * onOpenError receives failures from openCamera; onComplete receives JPEG bytes from a still
     * capture, with points null.
     */
    public interface CameraStatusListener {
        void onOpenError(Activity activity, Exception e);

        void onComplete(byte[] imgBytes, float[] points);
    }

    /**
     * 按面积倒序比较两个尺寸
     * Compares two {@code Size}s based on their areas, larger first.
     */
    private class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // Areas are computed as long so large sizes cannot overflow int. The sign is negated,
            // so 1920x1080 against 1280x720 gives -1, and Collections.min returns the largest
            // area.
            return -Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth()
                    * rhs.getHeight());
        }

    }
}
