/*
 * Retakes the photo of an existing card identified by the "cardid" intent extra. onCreate opens a
 * camera once, skipping a recreated instance. The picture comes back either through the inherited
 * startGetPic callback or through CameraActivity's result in onActivityResult. Both paths end in
 * onGetPictureEnd, which stores the file path on the card. It then inserts a linked Image record,
 * starts MessageService and finishes with RESULT_OK. A null picture or any exception finishes
 * without a result being set, so the caller sees RESULT_CANCELED.
 */
package com.pellezo.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.io.File;

public class ReShootFailCloudCardActivity extends PictureActivity {

    private File imageFile;
    private static final int START_CAMERA = 1001;
    private Image image;
    private static final int RETURN_SUCESS = 3;
    private String cardId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardId = getIntent().getStringExtra("cardid");
        // Without a card id there is nothing to attach the photo to, so the screen closes.
        if (cardId == null) {
            finish();
            return;
        }
        // A restored instance has already launched the camera, so only a fresh start opens it.
        if (savedInstanceState == null) {
            startCamera();
        }
    }

    @Override
    public void onGetPictureEnd(int requestCode, Object data) {
        DebugLog.logd("Picture", "ImageActivity  onGetPictureEnd requestCode= "
                + requestCode + "data=" + data);
        if (data == null) {
            finish();
        } else {
            switch (requestCode) {
                case START_CAMERA:
                    try {
                        imageFile = (File) data;
                        // Three writes happen in order: the card's image path, a new Image row,
                        // and the card's image id. If a later step throws, the earlier writes
                        // remain.
                        Cards.updateImagePathByCardId(this,
                                imageFile.getAbsolutePath(), cardId);
                        createInsert(imageFile.getAbsolutePath());
                        setResult(RETURN_SUCESS);
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            finish();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            finish();
                        }

                    }

                    break;

            }

        }
    }

    private void startCamera() {
        imageFile = Common.getPhotoFile(this);
        // A null photo file closes the screen instead of opening a camera.
        if (imageFile == null) {
            finish();
        } else if (PreferenceWrapper.get("customer_camera", "0")
                .equals("1")) {
            this.startGetPic(imageFile, START_CAMERA, 1000, 2, 1024, 1024);
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("from", "mycrad");
            startActivityForResult(intent, START_CAMERA);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createInsert(String path) {
        if (!TextUtils.isEmpty(path)) {
            image = new Image();
            image.setImageID(Tool.getUUID());
            image.setUserID(PreferenceWrapper.get("userID", "0"));
            image.setImagePath(path);
            // The same file serves as both the full and the small image path.
            image.setImageSmallPath(path);
            image.setDateline(Tool.nowTime());
            image.setImageType("2");
            if (cardId != null) {
                image.setCardID(cardId);
            }
            // The upload state is chosen from connectivity at insert time: "4" when offline and
            // "0" when online.
            if (!Tool.hasInternet(this)) {
                image.setIsupload("4");
            } else {
                image.setIsupload("0");
            }
            Images.insertImages(this, image);

            // Points the card at the new Image record, so this must run after insertImages.
            Cards.updateImageIdByCardId(this, image.getImageID(), cardId);

            //发通知，同步

            Intent intentToService = new Intent(this,
                    MessageService.class);
            startService(intentToService);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_CAMERA:
                try {
                    Uri uri = null;
                    File imgFile = null;
                    if (resultCode == RESULT_OK) {
                        // CameraActivity returns the photo Uri in "data_out"; a missing intent or
                        // extra throws, and the catch closes the screen.
                        uri = data.getParcelableExtra("data_out");
                        imgFile = new File(uri.getPath());
                        onGetPictureEnd(START_CAMERA, imgFile);

                    } else {
                        onGetPictureEnd(START_CAMERA, null);
                    }
                } catch (Exception e) {
                    finish();
                }

                break;

        }
    }
}
