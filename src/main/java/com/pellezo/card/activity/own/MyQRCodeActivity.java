/*
 * Shows the user's own card as a name, a round avatar and a QR code, and raises screen brightness
 * step by step while the page is open. The background task loads the card and publishes progress
 * up to three times: the card, a cached QR image if its file exists, then a newly generated QR
 * image. progress updates the views for each, and handlerMessage closes the page when there is no
 * card. A SCAN_QR_CODE socket event makes the camera controller fetch the card whose ID the event
 * carries.
 */
package com.pellezo.card.activity.own;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;

public class MyQRCodeActivity extends BaseFirstActivity {

    private YNImageView mHeadView;
    private TextView mNameTextView;
    private ImageView mQRCodeView;
    private CameraController mCameraController;

    /**
     * Added to the brightness on each tick and grown by 30 afterwards, so the steps run 30, 60, 90
     * and so on.
     */
    int brightnessStep = 30;
    @Override
    public boolean isSocket() {
        return true;
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_my_qr_code,
                R.string.jw_my_qr_code);
    }

    @Override
    protected void initTopBarView() {
        super.initTopBarView();
        mBarView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        super.initData();
        mCameraController = new CameraController(MyQRCodeActivity.this);
    }

    @Override
    protected void initView() {
        super.initView();
        mHeadView = (YNImageView) findViewById(R.id.head);
        mNameTextView = (TextView) findViewById(R.id.name);
        mQRCodeView = (ImageView) findViewById(R.id.qrcode);
        addBrightness();
    }

    @Override
    protected Object doBackground(Object... params) {
        Card card = Cards.returnMyCard(this, UserSharePreferences.getId());
        // A missing card and an empty card ID both end as null, which handlerMessage turns into a
        // toast and finish.
        if (card == null || StringUtil.isEmpty(card.getCardID())) {
            card = null;
        } else {
            publishProgress(card);

            String path = GenerateQRcode.getQRImagePath(card.cardID);
            // A QR image already on disk is shown first, so the user does not wait for
            // regeneration. The fresh image below then replaces it.
            if (!StringUtil.isEmpty(path) && new File(path).exists()) {
                publishProgress(path);
            }

            // Regenerated on every run, even when a cached file was already shown.
            path = makeQR(card);
            publishProgress(path);
        }

        return card;
    }

    @Override
    protected void progress(Object... params) {
        super.progress(params);
        // The first parameter decides the update: a String is a QR image path, and a Card fills in
        // the name and avatar.
        if (params[0] instanceof String) {
            String path = (String) params[0];
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            mQRCodeView.setImageBitmap(bitmap);
            // The progress dialog closes at the first QR image shown, whether cached or new.
            closeProgressDialog();
        } else if (params[0] instanceof Card) {
            Card card = (Card) params[0];
            mNameTextView.setText(card.getAllName());

            // The avatar is requested at 60 dp square, converted to pixels, and drawn rounded.
            int width = SystemUtil.dipTOpx(60);
            NetworkPhotoTask task = NetworkPhotoTask.build(
                    card.getPhotoRemotePath(), width, width);
            task.isSetRounded = true;
            mHeadView.setImageParams(task);
        }
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Card card = (Card) obj;
        if (card == null) {
            ToastUtil.showNormalMessage("暂无个人信息");
            finish();
        }
    }

    @Override
    protected void onSocketMessage(SocketModel message) {
        super.onSocketMessage(message);
        if (message != null
                && "SCAN_QR_CODE".equals(message.getAction())) {
            // A 100 ms vibration signals the scan to the user.
            SystemUtil.startVibrator(100L);

            JSON json = new JSON(message.getBody());

            String user_id = UserSharePreferences.getId();
            // The body is read as JSON whose cardId field names the card to load for the current
            // user.
            String cardId = json.getString("cardId");

            mCameraController.getCardInfoByCardId(cardId, user_id);

            MobclickAgent.onEvent(this, UmengKey.QRCODEIDENTIFICATION_SAVE);
        }
    }

    //生成我的二维码
    private String makeQR(Card card) {
        GenerateQRcode qRcode = new GenerateQRcode(card);
        return qRcode.generateQRCodeImage();
    }

    //逐步调高屏幕亮度至最亮
    private void addBrightness() {
        // Message 0 starts the brightness loop in mHandler, and each run schedules the next.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Example from 50: 50+30=80, 80+60=140, 140+90=230, then 230+120=350 is capped to
                // 255 and the loop stops after four ticks 100 ms apart.
                int nowBrigtness = SystemUtil.getScreenBrightness(MyQRCodeActivity.this);
                int newBrightness = nowBrigtness + brightnessStep;
                SystemUtil.setBrightness(MyQRCodeActivity.this, newBrightness > 255 ? 255 : newBrightness);
                brightnessStep += 30;

                // Stops only once the uncapped sum passes 255, so a sum of exactly 255 schedules
                // one more tick.
                if (newBrightness > 255) {
                    mHandler.removeMessages(0);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            default:
                break;
            }
        }

    };

    public static void open(Context context) {
        // The page needs the network; without it a toast is shown and the activity is not started.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.showNormalMessage("因网络原因无法显示页面,请检查网络是否正常");
            return;
        }

        context.startActivity(new Intent(context, MyQRCodeActivity.class));
    }
}
