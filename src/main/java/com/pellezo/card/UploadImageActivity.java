/*
 * Shows one uploading image at full size with its upload time, plus a 2G note when Common reports
 * a 2G connection; it reads the "path" and "time" extras that UpLoadingActivity sends for rows
 * whose upload flag is "0".
 */
package com.pellezo.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;

/**
 * 
 * @Description: 正在上传页面
 */
public class UploadImageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadimage);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        b.get("path");

        ImageView iv = (ImageView) findViewById(R.id.upImageView);
        TextView tv_2 = (TextView) findViewById(R.id.image_t2);
        TextView tv_1 = (TextView) findViewById(R.id.image_t1);

        String filePath = b.getString("path");
        String time = b.getString("time");
        // Decoded without sampling, so the whole file is loaded at full resolution.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);

        /**
         * 获取当前网络状态，若是2G网络则显示对应提示
         */
        if (Common.is2GNetwork()) {
               tv_1.setText(getString(R.string.upload2Gstr));
        }

        // The time extra is formatted by Tool.TimeStampDate and appended to the uploadtime label.
        tv_2.setText(getString(R.string.uploadtime)
                + Tool.TimeStampDate(time, false));
        iv.setImageBitmap(bmp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onClick(View v) {

        // Only the upimage_cancel view closes the screen; other ids are ignored.
        switch (v.getId()) {

        case R.id.upimage_cancel:
            finish();
            break;

        default:
            break;
        }
    }
}
