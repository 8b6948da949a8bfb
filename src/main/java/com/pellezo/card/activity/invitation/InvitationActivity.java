/*
 * Screen for recommending the app: it shows a QR code of the download address and offers sharing
 * by WeChat, SMS or email.
 */
package com.pellezo.card.activity.invitation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.R;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.cardmj.weixin.WeChat;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;

public class InvitationActivity extends YNCommonActivity {

    /**
     * This address is the one source for the QR code, the WeChat link and the text of the SMS and
     * email messages.
     */
    private final String mDownLoadUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.pellezo.cardmj";
    private final String mMessage = "推荐你使用名片王,手机拍名片,识别率高, 你的商务好助手!";
    private final String mTitle = "推荐你用 名片王";
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_invitation_friend, R.string.jw_recommended_download);
    }

    private ImageView mImageView;
    private Bitmap mQRBitmap;

    @Override
    protected void initData() {
        super.initData();
        // The icon bitmap is used only as the WeChat share image, while the QR bitmap built from
        // mDownLoadUrl is shown in the image view during setViewData.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jvicon);
        mQRBitmap = GenerateQRcode.createQRCodeBitmap(mDownLoadUrl);
    }

    @Override
    protected void initView() {
        super.initView();
        mImageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        findViewById(R.id.weichat).setOnClickListener(this);
        findViewById(R.id.msg).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        mImageView.setImageBitmap(mQRBitmap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.weichat:
                // WeChat gets the address, title and message as separate parts, while SMS and
                // email receive one text built from the message, the address and fixed words
                // before and after it.
                WeChat.getInstance().sendWebPage(mDownLoadUrl, mTitle, mMessage, mBitmap, false);
                break;
            case R.id.msg:
                SystemUtil.startSms(this, mMessage + "点击" + mDownLoadUrl + "下载", "");
                break;

            case R.id.email:
                SystemUtil.startEmail(this, mTitle, mMessage + "点击" + mDownLoadUrl + "下载");
                break;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivity(intent);
    }
}
