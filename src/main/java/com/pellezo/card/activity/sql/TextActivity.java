/*
 * Gathers several test tools on one screen. Typing a month loads that month's stored "num" and
 * "show" values from ScoreUtil, and ok writes all three fields back. Other buttons reset the
 * per-user "_isFirst" preference, restart the socket connection, post a launcher badge
 * notification, or open the thread and profile screens. The screen shows the user id with its MD5
 * socket id; a click copies the hash and a long press copies the id. A picked album picture is
 * searched for a QR code, and on success it is kept for onSee() to decode again.
 */
package com.pellezo.card.activity.sql;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.activity.util.ChoosePictureActivity;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.util.QRCodeDecoder;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.Date;

public class TextActivity extends ChoosePictureActivity {
    private Bitmap mBitmap;
    private static int sampleSize = 3;
    /**
     * Notification id shared by every instance. addNotification() cancels the current id and moves
     * to the next one, and onCreate() cancels whichever id is current.
     */
    private static int sNotificationId = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText monthEditText = findViewById(R.id.month);
        final EditText cardsEditText = findViewById(R.id.cards);
        final EditText showEditText = findViewById(R.id.show);
        monthEditText.addTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Each edit of the month reloads its saved values. "num" fills the cards field and
                // "show" fills the show field.
                JSON json = new JSON(ScoreUtil.getData(s.toString()));
                cardsEditText.setText(json.getString("num"));
                showEditText.setText(json.getString("show"));
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the show and cards values under the month currently typed.
                ScoreUtil.addShow(monthEditText.getText().toString(),showEditText.getText().toString(),cardsEditText.getText().toString());
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the current user's "_isFirst" key to an empty string.
                UserSharePreferences.set(UserSharePreferences.getId() + "_isFirst","");
            }
        });
        // Date.getMonth() counts from 0, so March gives 2 and the field shows "3". Setting this
        // text also fires the watcher above, which fills the other two fields.
        monthEditText.setText(String.valueOf(new Date().getMonth() + 1));

        imageView = findViewById(R.id.imageView);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize++;
       imageView.setImageBitmap(mBitmap);
        TextView userId = findViewById(R.id.userId);
        try {
            // The socket id shown is the MD5 of the user id followed by a fixed suffix. Any
            // exception while building the label leaves it unset.
            userId.setText("用户的Socket Id:"+ MD5Util.md5(UserSharePreferences.getId()+"RANDOM-JW-1")+"\n用户Id:"+UserSharePreferences.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
        findViewById(R.id.socket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored socket state before SocketController starts a new connection.
                UserSharePreferences.clearSocket();
                new SocketController(TextActivity.this).startSocket();
            }
        });

        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This hash puts the id before the constant, as the label above does.
                SystemUtil.copy(MD5Util.md5(UserSharePreferences.getId()+"RANDOM-JW-1"));
            }
        });

        userId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SystemUtil.copy(UserSharePreferences.getId());
                // Returning true consumes the long press, so on release the click listener does
                // not run and the copied id stays.
                return true;
            }
        });

        findViewById(R.id.addNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNotification(ContextManager.getContext());
            }
        });
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Gets an instance of the NotificationManager service

        mNotificationManager.cancel(sNotificationId);
        findViewById(R.id.thread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TextActivity.this,ThreadActivity.class));
            }
        });
    }


    public static void addNotification(Context context){
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gets an instance of the NotificationManager service

        mNotificationManager.cancel(sNotificationId);
        // Ids rise by one per call, so the first call moves from 10 to 11 and the new post never
        // reuses the id just cancelled.
        sNotificationId = sNotificationId+1;


        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.jvicon);
        Notification n = mBuilder.build();
        // A random value drawn with bounds 1 and 40 becomes the number posted with the
        // notification.
        int notify = SystemUtil.getRandom(1,40);
        SystemUtil.printlnInfo("notify = "+notify);
        // Posts under the new id from sNotificationId, after the old id was cancelled.
        LauncherUtil.addNum(n,sNotificationId,notify , LauncherUtil.KEY_SEE);
    }


    public void onIntent(View v){
        startActivity(new Intent(TextActivity.this, PerfectInformationActivity.class));
    }

    public void onSee(View v){
        // mBitmap is set only after a picked picture's QR decode succeeds in onActivityResult.
        String result = QRCodeDecoder.getStringFromQRCode(mBitmap);
        if (!StringUtil.isEmpty(result)) {
            ToastUtil.showNormalMessage(result);
        } else {
            ToastUtil.showNormalMessage("失败");
        }
    }

    public void onChoice(View v){
        startImageFromAlbum();
    }
    ImageView imageView;
    @Override
    public void onGetPictureEnd(int requestCode, Object data) {

    }

    @Override
    protected void selectImagePath(String pictureCallBackTxt) {

    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, TextActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21: picture picked from the album
        if (requestCode == 21){
            if (resultCode == Activity.RESULT_OK && null != data) {
                Bitmap mImgPicture;
                // Reads the picture from mOutPhotoPath, which the parent activity supplies, not
                // from the returned intent. The intent only has to be non-null.
                mImgPicture = BitmapFactory.decodeFile(mOutPhotoPath);
                imageView.setImageBitmap(mImgPicture);
                String result = QRCodeDecoder.syncDecodeQRCode(mImgPicture);
                if (!StringUtil.isEmpty(result)) {
                    ToastUtil.showNormalMessage(result);
                    // Only a picture that yields a QR string is kept for onSee(). A picture that
                    // fails to decode is still shown in imageView.
                    mBitmap = mImgPicture;
                    imageView.setImageBitmap(mImgPicture);
                } else {
                    ToastUtil.showNormalMessage("失败");
                }
            }

        }
    }
}
