/*
 * Shows an image-verification-code dialog for a given rcode and reports the user's answer through
 * OnImageCodeListener. Each call stores the rcode and listener, creates the dialog only on the
 * first call, then downloads the code image with DownImageTool. When the download succeeds, the
 * bitmap is put into the dialog on the main thread, and the dialog is shown first if it is hidden.
 * A change request gives the listener two empty strings, and a confirm gives it the stored rcode
 * with the typed code.
 */
package com.pellezo.card.controller.login;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.R;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;

public class CodeController extends YNController {
    private ImageCodeDiaglog diaglog;
    private OnImageCodeListener mOnImageCodeListener;
    private String mRcode;


    public CodeController(YNCommonActivity context) {
        super(context);
    }

    public void showInputImageCode(final String rcode, final OnImageCodeListener l) {
        mRcode = rcode;
        mOnImageCodeListener = l;
        // The dialog and its listener are built only once and reused on later calls; the listener
        // answers with the rcode and listener of the latest call.
        if (diaglog == null) {
            diaglog = new ImageCodeDiaglog(mActivity);
            diaglog.setListener(new ImageCodeDiaglog.onListener() {

                @Override
                public void onChange() {
                    if (mOnImageCodeListener != null) {
                        // Empty strings, instead of mRcode, are what let the listener tell a
                        // change request apart from a confirm.
                        mOnImageCodeListener.onImageCode("", "");
                    }
                }

                @Override
                public void onConfirm(String code) {
                    if (mOnImageCodeListener != null) {
                        // mRcode is read when the user confirms, so it is the rcode from the most
                        // recent showInputImageCode call.
                        mOnImageCodeListener.onImageCode(mRcode, code);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

        DownImageTool.getInstance().downImage(rcode, new DownImageCallBack() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // The dialog calls are posted to the main looper so that they run on the UI thread
                // whatever thread delivers the download result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (diaglog != null) {
                            // Both branches set the image. The only difference is that a hidden
                            // dialog is shown before the image is set.
                            if (!diaglog.isShowing()) {
                                diaglog.show();
                                diaglog.setImage(bitmap);
                            } else {
                                diaglog.setImage(bitmap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int status) {
                // A failed download only shows a network-failure toast. The dialog and the
                // listener are not told, and status is ignored.
                ToastUtil.showNormalMessage(R.string.networkfail);
            }
        });
    }

    /**
     * 图片验证码的回调
     */
    public interface OnImageCodeListener {
        /**
         * @param rcode 图片验证码的rcode
         * @param code  图片验证码的code
         */
        public void onImageCode(String rcode, String code);
    }
}
