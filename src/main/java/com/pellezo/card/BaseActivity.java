/*
 * Base activity that, when created, sets up the Globalization helper and registers a receiver that
 * finishes the activity when the exit broadcast arrives. On resume it restarts into
 * NavigatTabActivity if JwApplication's language-change flag is set, reports to MobclickAgent,
 * and, only for subclasses whose isSocket returns true, installs a socket callback that forwards
 * messages to onSocketMessage. onPause removes that callback and onDestroy unregisters the
 * receiver. startCropActivity launches the system crop intent with request code 21, sized by the
 * overridable getPhotoWH and getAspectXY.
 */
package com.pellezo.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.util.Globalization;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.util.Date;

/**
 * 大部分Activity继承此类
 * 
 */
public class BaseActivity extends YNAutomaticActivity {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Stays empty until startCropActivity assigns the file the crop intent writes to; the request
     * 21 result refers to this path.
     */
    protected String mOutPhotoPath = "";

    protected DisplayMetrics dm;

    protected Resources resources;

    protected Configuration config;

    /**
     * Each instance registers this in onCreate and removes it in onDestroy, so one exit broadcast
     * finishes every instance still alive.
     */
    private BroadcastReceiver exitActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected Globalization globalization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalization = new Globalization(this);
        globalization.init();
        // The registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(exitActivityReceiver, new IntentFilter("com.pellezo.card.broadcast.action.EXITRECEIVER"));
    }

    private SocketController mSocketController;

    @Override
    protected void onResume() {
        super.onResume();

        JwApplication.activityResume();

        refresh();
        MobclickAgent.onResume(this);

        // The callback is installed again on every resume because onPause clears it, so a paused
        // activity no longer gets messages.
        if (isSocket()) {
            mSocketController = getJWApplication().getSocket();
            mSocketController.setOnSocketMessageBackCallMessage(new SocketController.OnSocketMessageBackCallMessageImpl() {
                @Override
                public void onMessage(final com.pellezo.card.model.socket.SocketModel message) {
                    super.onMessage(message);
                    onSocketMessage(message);
                }

            });
        }

    }

    /**
     * Empty hook; subclasses that return true from isSocket override it to handle messages.
     */
    protected void onSocketMessage(SocketModel message) {
    };

    /**
     * Flipping the flag with the negation turns true into false, so later activities that resume
     * do not restart the app again. The current activity is finished before the tab activity is
     * started.
     */
    private void refresh() {
        if (JwApplication.isChangeLanguage) {
            finish();
            globalization.updateConfiguration();
            JwApplication.isChangeLanguage = !JwApplication.isChangeLanguage;
            NavigatTabActivity.startActivityAndClosePre(BaseActivity.this, null);
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);

        super.onPause();

        JwApplication.activityPaused();

        if (mSocketController != null) {
            mSocketController.setOnSocketMessageBackCallMessage(null);
            mSocketController = null;
        }
    }

    protected void onBackChanged(boolean isBack) {
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onCreate failed before registering; that case is ignored.
        if (exitActivityReceiver != null) {
            try {
                unregisterReceiver(exitActivityReceiver);
            } catch (IllegalArgumentException e) {

            }
        }

        super.onDestroy();
    }

    /**
     * 可以重写自己来判断
     *
     *@return
     */
    public boolean isSocket() {
        return false;
    }

    public JwApplication getJWApplication() {
        return (JwApplication) getApplication();
    }

    /**
     * Creates the jw folder if needed and names the output file from the current time in
     * milliseconds plus crop_photo.png, so each call gets a new file.
     */
    public void startCropActivity(Uri data) {
        File dir = new File(SystemUtil.getSDCardPath() + "/jw");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mOutPhotoPath = SystemUtil.getSDCardPath() + "/jw/" + new Date().getTime() + "crop_photo.png";

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        int[] aspectXY = getAspectXY();
        int[] widthHeight = getPhotoWH();
        // A null array from either hook skips those extras, which leaves the crop app's own
        // default.
        if (aspectXY != null) {
            intent.putExtra("aspectX", aspectXY[0]);
            intent.putExtra("aspectY", aspectXY[1]);
        }
        if (widthHeight != null) {
            intent.putExtra("outputX", widthHeight[0]);
            intent.putExtra("outputY", widthHeight[1]);
        }

        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("scale", true);

        // 图像输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the result goes to the EXTRA_OUTPUT file and not into the result
        // intent as a bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mOutPhotoPath)));
        startActivityForResult(intent, 21);
    }

    /**
     * Default output size is 320 by 320 pixels; subclasses may return null to omit it.
     */
    protected int[] getPhotoWH() {
        return new int[] { 320, 320 };
    }

    /**
     * Default 1:1 aspect ratio, so the crop frame is square.
     */
    protected int[] getAspectXY() {
        return new int[] { 1, 1 };
    }
}
