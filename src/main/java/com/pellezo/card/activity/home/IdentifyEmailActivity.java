/*
 * Takes text pasted from the clipboard, renders the text field to a bitmap, saves it as a JPEG and
 * hands its path to CardPhotoSeeController to be uploaded for recognition. The field's height is
 * set once to three quarters of its width, and the clipboard text is loaded again on each resume.
 * Empty text shows a toast; otherwise the screen toasts the upload and closes.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.home.CardPhotoSeeController;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.file.FileUtil;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.ViewUtil;

import java.util.Date;

/**
 * Write the text, to upload to cloud, business cards to recognize the information
 */
public class IdentifyEmailActivity extends YNCommonActivity {
    private EditText mEditText;
    private CardPhotoSeeController mController;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_identify_email, R.string.jw_email_see, R.string.jw_see);
    }

    @Override
    protected void initView() {
        super.initView();
        mEditText = (EditText) findViewById(R.id.editText);
        mController = new CardPhotoSeeController(this);
    }

    /**
     * Guards the one-time height change in onWindowFocusChanged, where the field's width is
     * already known.
     */
    private boolean mIsHeightSet = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mIsHeightSet) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
            // Three quarters of the width, e.g. 800 px wide gives 600 px high.
            params.height = (int) (mEditText.getWidth() * 0.75F);
            mEditText.setLayoutParams(params);
        }
        mIsHeightSet = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces the field with the clipboard text, so edits made before leaving the
        // screen are lost.
        mEditText.setText(SystemUtil.getTextFromClip());
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        SystemUtil.showInputMethodManagerDelay(mEditText);
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        MobclickAgent.onEvent(JwApplication.mContext, UmengKey.IDENTIFY_EMAIL_SIGNATURE);
        if (!StringUtil.isEmpty(mEditText.getText().toString())) {
            // The image is a screenshot of the field itself, so the text is sent as a picture.
            Bitmap bitmap = ViewUtil.printScreen(mEditText);
            // The file name carries the current millisecond time, e.g. "jw1700000000000.jpg",
            // under the jw folder on the SD card path.
            String path = FileUtil.saveBitmapInFile(SystemUtil.getSDCardPath() + "/jw/", "jw" + new Date().getTime() + ".jpg", bitmap);
            mController.updateCardImage(path);
            // The toast and finish follow the controller call at once, without waiting for a
            // result.
            ToastUtil.showNormalMessage("已上传到云端识别");
            finish();
        } else {
            ToastUtil.showNormalMessage("请输入文字信息");
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, IdentifyEmailActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUtil.closeInputMethodManager(mEditText);
    }
}
