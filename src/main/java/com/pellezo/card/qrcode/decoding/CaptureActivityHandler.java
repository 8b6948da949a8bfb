package com.pellezo.card.qrcode.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.camera.CameraConfiguration;
import com.pellezo.card.camera.CameraManager;
import com.pellezo.card.thread.QRThread;

import java.util.Collection;

/**
 * 旧相机（android.hardware.Camera）的扫码：在主线程上向 CameraActivity 一帧一帧要预览画面，
 * 裁到扫码框后交给解码线程（QRThread），读出二维码就交给 CameraActivity.handleDecode，
 * 读不出或它不处理就要下一帧；其间每次对焦结束 1.5 秒后再对焦。quitSynchronously() 停止。
 * 读的是 QRThread 的 QRCodeDecoder 读得了的二维码（UTF-8），decodeFormats 和 characterSet
 * 为 null 和空串，即用这些默认。
 */
public class CaptureActivityHandler extends Handler {

    /**
     * QRThread 的结果消息（what 为 0，obj 为 Result 或 null）
     */
    private static final int MSG_DECODED = 0;
    private static final int MSG_PREVIEW_FRAME = 1;
    private static final int MSG_AUTO_FOCUS = 2;

    private final CameraActivity mActivity;
    private final QRThread mDecodeThread;
    private boolean mRunning = true;

    public CaptureActivityHandler(CameraActivity activity, Collection<BarcodeFormat> decodeFormats,
            String characterSet) {
        mActivity = activity;
        mDecodeThread = new QRThread(this);
        mDecodeThread.start();
        activity.requestPreviewFrame(this, MSG_PREVIEW_FRAME);
        activity.requestAutoFocus(this, MSG_AUTO_FOCUS);
    }

    @Override
    public void handleMessage(Message message) {
        if (!mRunning) {
            return;
        }
        switch (message.what) {
            case MSG_PREVIEW_FRAME:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case MSG_DECODED:
                if (message.obj instanceof Result) {
                    mActivity.handleDecode(message.obj);
                }
                // 结果被采用时 handleDecode 已停止扫码（quitSynchronously），否则要下一帧
                if (mRunning) {
                    mActivity.requestPreviewFrame(this, MSG_PREVIEW_FRAME);
                }
                break;
            case MSG_AUTO_FOCUS:
                mActivity.requestAutoFocus(this, MSG_AUTO_FOCUS);
                break;
            default:
                break;
        }
    }

    /**
     * 帧（NV21，前 width*height 字节是亮度）裁到扫码框，交给解码线程
     */
    private void decode(byte[] data, int width, int height) {
        Rect frame = new Rect(0, 0, width, height);
        CameraConfiguration configuration = CameraManager.getConfiguration();
        if (configuration != null) {
            frame = configuration.getFramingRectInPreview(mActivity.getViewfinderView().getCutSize(),
                    width, height);
        }
        byte[] luminance = new byte[frame.width() * frame.height()];
        for (int row = 0; row < frame.height(); row++) {
            System.arraycopy(data, (frame.top + row) * width + frame.left, luminance,
                    row * frame.width(), frame.width());
        }
        mDecodeThread.setByte(luminance, new Rect(0, 0, frame.width(), frame.height()));
    }

    /**
     * 停止扫码：结束解码线程，丢掉还没处理的消息
     */
    public void quitSynchronously() {
        mRunning = false;
        mDecodeThread.setExit();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            // 不再等
        }
        removeMessages(MSG_PREVIEW_FRAME);
        removeMessages(MSG_DECODED);
        removeMessages(MSG_AUTO_FOCUS);
    }
}
