/*
 * Shows a borderless dialog for typing an image verification code. The caller supplies the picture
 * with setImage after the dialog is created, and tapping the picture asks the listener for a new
 * one via onChange. OK forwards a non-empty code through onConfirm and closes the dialog; Cancel
 * and Back report onCancel. A listener must be set before the image or buttons are tapped, since
 * only the back-press path checks it for null.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.ToastUtil;

/**
 * 图片验证码输入框
 */

public class ImageCodeDiaglog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Assigned in onCreate, so setImage works only after the dialog has been shown once.
     */
    public ImageView image_code_ImageView;
    public EditText codeEditText;

    private onListener mListener;

    public interface onListener {
        void onChange();

        void onConfirm(String code);

        void onCancel();
    }

    public ImageCodeDiaglog(Context context) {
        super(context, R.style.dialog_no_board);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imagecode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        image_code_ImageView = (ImageView) findViewById(R.id.image_code);
        codeEditText = (EditText) findViewById(R.id.ed_code);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        image_code_ImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog does not load a new image itself; the listener must fetch one and
                // pass it back through setImage.
                mListener.onChange();
            }
        });
    }

    public void setListener(onListener onClickListener) {
        this.mListener = onClickListener;
    }

    public void setImage(Bitmap bitmap) {
        image_code_ImageView.setImageBitmap(bitmap);
        // Clears any typed code each time a new image is shown.
        codeEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // An empty field shows a hint toast and leaves the dialog open; only a non-empty
                // code is passed on and dismisses it.
                if (!TextUtils.isEmpty(codeEditText.getText().toString())) {
                    mListener.onConfirm(codeEditText.getText().toString());
                    dismiss();
                } else {
                    ToastUtil.makeText(JwApplication.getAppContext(), R.string.input_verify_code_tips,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_cancel:
                mListener.onCancel();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press reports a cancel like the Cancel button, then lets Dialog close the window.
        if (mListener != null) {
            mListener.onCancel();
        }
        super.onBackPressed();

    }
}
