/*
 * Runs local OCR on a photographed business card and then opens either the card editor or a
 * failure screen. onCreate reads the launch extras and builds a Handler. dealORCImage then calls
 * getCutImage on the UI thread, which crops the photo and prepares a ProImage, and starts a worker
 * thread that runs the OCR engine on it. The worker sends IDENTIFY_SUCESS or IDENTIFY_FAIL to the
 * Handler, so the screen switches on the UI thread. The proImage, results, showBitmap and
 * imageFilePath fields carry the data between these steps. The static cutImage, firstScanCard and
 * orc methods repeat the crop and preprocessing steps without any UI.
 */
package com.pellezo.card.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.LocalOcrFailActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.entity.OcrResult;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.ocr.scancard.ScanCard;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.file.FileUtil;
import com.yn.framework.imageLoader.ImageUtil;
import com.yn.framework.imageLoader.Util;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Three launch modes change the flow: "from_card_detail" only crops and hands the image to another
 * screen, FROM_SHOOT_GUIDE shows sample results without running OCR, and any other value runs full
 * recognition.
 */
public class CardLocalOcrActivity extends BaseActivity {

    /**
     * 拍摄指导
     **/
    public static final String FROM_SHOOT_GUIDE = "from_shoot_guide";
    public static final String FROM_CAMERA = "fromcamera";
    public static final String NON_CAMERA = "nofromcamera";

    /**
     * Minimum time in milliseconds between starting recognition and leaving this screen; the
     * worker delays its result message by whatever part of it is left.
     */
    private static final long TIME_INTERVAL = 3000;

    public static final int SIZE = 2;
    private static final int IDENTIFY_SUCESS = 1001;
    private static final int IDENTIFY_FAIL = 1002;

    /**
     * Set by getCutImage on the UI thread before the worker starts, then read and cleared by the
     * worker. If it is still null when the worker runs, results stays null and the worker reports
     * failure.
     */
    private ProImage proImage = null;

    public String fromSign = null;

    /**
     * Written by the worker thread and read by the Handler when IDENTIFY_SUCESS arrives. Null
     * entries are skipped there.
     */
    private OcrResult[] results;

    private ImageView renderImageView;

    private String cardType = null;
    private String imageFilePath = null;
    /**
     * Index of the shoot-guide sample card (0 to 2), used by getCardInfo in FROM_SHOOT_GUIDE mode.
     */
    private int signImage = 0;
    /**
     * Passed as the angle argument to JwLocalOCR.getImages; 60 when the launching intent gives
     * none.
     */
    private float angle = 60;
    private Bitmap showBitmap;

    private Thread thread = null;
    private Handler mHandler;

    /**
     * In card-detail mode no OCR thread is started and every Handler message is ignored, so any
     * failure sent by getCutImage has no effect.
     */
    private boolean isCardDetail = false;
    /**
     * 底部遮罩层
     **/
    private RelativeLayout markLayout;

    /**
     * Used as divisors for the margin ratios in the full-image fallback of getCutImage.
     */
    private double mScreenWidth, mScreenHeight;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that isCardDetail is set before the layout is inflated.
        fromSign = getIntent().getStringExtra("from");
        isCardDetail = "from_card_detail".equals(fromSign);
        super.onCreate(savedInstanceState, R.layout.localocr);
        renderImageView = (ImageView) findViewById(R.id.imageView);
        markLayout = (RelativeLayout) findViewById(R.id.marklayout);
        cardType = getIntent().getStringExtra("cardType");
        imageFilePath = getIntent().getStringExtra("localpath");
        signImage = getIntent().getIntExtra("guidenum", 0);
        angle = getIntent().getFloatExtra("angle", 60);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Both message types log an analytics event first. After that, the Handler only acts when
        // the activity was not launched "from_card_detail".
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MobclickAgent.onEvent(CardLocalOcrActivity.this, UmengKey.SINGLERECOGNITION_FINISH);
                if (!"from_card_detail".equals(getIntentString("from"))) {
                    switch (msg.what) {
                        case IDENTIFY_SUCESS:
                            if (!isFinishing()) {
                                markLayout.setVisibility(View.GONE);
                                ArrayList<OcrResult> ocrResultList = new ArrayList<OcrResult>();
                                // Normal mode forwards the engine's non-null results in their
                                // original order. Shoot-guide mode has no results, so getCardInfo
                                // fills the list with sample entries instead.
                                if (!FROM_SHOOT_GUIDE.equals(fromSign)) {
                                    for (int i = 0; i < results.length; i++) {
                                        if (results[i] != null) {
                                            ocrResultList.add(results[i]);
                                            DebugLog.loge(results[i].key + ":::" + results[i].content);
                                        }
                                    }
                                } else {
                                    // getCardInfo also overwrites imageFilePath with the saved
                                    // guide image, so the "localpath" extra below points at that
                                    // image.
                                    getCardInfo(ocrResultList, signImage);
                                }
                                Intent intent = new Intent(CardLocalOcrActivity.this, EditCardActivity.class);
                                intent.putExtra("localocr", true);
                                intent.putExtra("cardType", cardType);
                                intent.putExtra("ocrresult", ocrResultList);
                                intent.putExtra("localpath", imageFilePath);
                                //集团名片
                                intent.putExtra("group_id", getIntentString("group_id"));
                                // Reduces the launch source to one of three values for the editor:
                                // FROM_SHOOT_GUIDE, NON_CAMERA, or FROM_CAMERA for anything else,
                                // including null.
                                if (!TextUtils.isEmpty(fromSign) && FROM_SHOOT_GUIDE.equals(fromSign)) {
                                    intent.putExtra("from", CardLocalOcrActivity.FROM_SHOOT_GUIDE);
                                } else if (!TextUtils.isEmpty(fromSign) && NON_CAMERA.equals(fromSign)) {
                                    intent.putExtra("from", NON_CAMERA);
                                } else {
                                    intent.putExtra("from", FROM_CAMERA);
                                }
                                startActivity(intent);
                                finish();
                            }
                            break;

                        case IDENTIFY_FAIL:
                            // getCutImage and the worker thread may both report failure: the first opens the screen
                            if (isFinishing()) {
                                break;
                            }
                            // From here on this mirrors the success branch, but the failure screen
                            // gets the path and card type in a Bundle under "path" rather than
                            // "localpath".
                            markLayout.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("cardType", cardType);
                            bundle.putString("path", imageFilePath);
                            Intent mIntent = new Intent(CardLocalOcrActivity.this, LocalOcrFailActivity.class);
                            mIntent.putExtra("group_id", getIntentString("group_id"));
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                            finish();
                            break;
                    }
                }
            }
        };

        // Without a source path there is nothing to crop, so the activity closes before any OCR
        // work or analytics event.
        if (TextUtils.isEmpty(imageFilePath)) {
            finish();
            return;
        }

        dealORCImage();

        MobclickAgent.onEvent(this, UmengKey.LOCAL_RECOGNITION);
    }

    /**
     * Crops the image synchronously, then chooses per mode: card detail stops here, shoot guide
     * only schedules a delayed success, and normal mode starts the worker. The order matters
     * because the worker reads proImage and showBitmap, which getCutImage sets.
     */
    private void dealORCImage() {
        // Runs on the UI thread and may already post IDENTIFY_FAIL before the worker exists.
        getCutImage();
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    long preTime = System.currentTimeMillis();
                    // 操作图片
                    String imagefile = PicUtil.saveImage(getApplicationContext(),
                            showBitmap);
                    // When the save succeeds, the displayed bitmap's file replaces the original
                    // path, and that is the path the result screens receive.
                    if (!TextUtils.isEmpty(imagefile)) {
                        imageFilePath = imagefile;
                    }
                    if (proImage != null) {
                        File dir = new File(PictureStorage.OCR_ITEM_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // Runs recognition on the RGB bytes that getCutImage prepared. The last
                        // argument is a per-run output path under OCR_ITEM_DIR, named by the
                        // current time.
                        results = JwLocalOCR.processORC(proImage.img.length, proImage.width,
                                proImage.height, proImage.img,
                                PictureStorage.OCR_ITEM_DIR + Tool.nowTime(), false);
                        // Released once recognition has consumed it, so the pixel buffer is not
                        // held for the rest of the activity's life.
                        proImage = null;
                    }
                    // Example: if recognition took 1200 ms, surplus is 3000 − 1200 = 1800 and the
                    // message is delayed 1800 ms. If it took 3500 ms, surplus is −500 and the
                    // message is sent at once.
                    long surplus = TIME_INTERVAL - (System.currentTimeMillis() - preTime);
                    // Null results (proImage was null, or the engine returned nothing) and an
                    // empty array both count as failure.
                    if (results != null && results.length > 0) {
                        if (surplus > 0) {
                            Message msgMessage = mHandler
                                    .obtainMessage(IDENTIFY_SUCESS);
                            mHandler.sendMessageDelayed(msgMessage, surplus);
                        } else {
                            Message msgMessage = mHandler
                                    .obtainMessage(IDENTIFY_SUCESS);
                            mHandler.sendMessage(msgMessage);
                        }
                    } else {
                        if (surplus > 0) {
                            Message msgMessage = mHandler
                                    .obtainMessage(IDENTIFY_FAIL);
                            mHandler.sendMessageDelayed(msgMessage, surplus);
                        } else {
                            Message msgMessage = mHandler
                                    .obtainMessage(IDENTIFY_FAIL);
                            mHandler.sendMessage(msgMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception skips the delay, so the failure screen opens immediately.
                    mHandler.sendEmptyMessage(IDENTIFY_FAIL);
                }

            }
        };
        // Card-detail mode already handed the image on through progress() inside getCutImage. It
        // only closes here when cropping produced nothing.
        if (isCardDetail) {
            markLayout.setVisibility(View.GONE);
            if (showBitmap == null) {
                finish();
            }
        } else {
            // The guide path never runs the engine. Success is simply posted after the full 3000
            // ms so the animation plays first.
            if (FROM_SHOOT_GUIDE.equals(fromSign)) {
                Message msgMessage = mHandler
                        .obtainMessage(IDENTIFY_SUCESS);
                mHandler.sendMessageDelayed(msgMessage, TIME_INTERVAL);
            } else {
                thread.start();
            }

            // The overlay is hidden when the slide-out animation ends, and the Handler also hides
            // it before switching screens.
            Animation outRight = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.orc_out_right);
            markLayout.setAnimation(outRight);
            outRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    markLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the prepared bitmap. In card-detail mode it also writes that bitmap over imageFilePath
     * and immediately forwards the path through onRightButtonClick.
     */
    private void progress() {
        setBitmap(showBitmap);
        if (isCardDetail) {
            // Overwrites the source file, so the screen opened next receives the cropped and
            // preprocessed image at the same path.
            FileUtil.saveBitmapInFile(showBitmap, imageFilePath);
            onRightButtonClick(null);
        }
    }

    /**
     * Does nothing in FROM_SHOOT_GUIDE mode. Otherwise it either uses the card crop or falls back
     * to running the engine's image splitter on the whole photo. It returns false only when region
     * decoding yields no bitmap, and null in every other case.
     */
    private Boolean getCutImage() {
        if (!FROM_SHOOT_GUIDE.equals(fromSign)) {
            showBitmap = cutImage(imageFilePath, this.getIntentString("cutImage"));
            // Defaults to 1 when external storage is unavailable. This makes the code take the
            // fallback path without an engine start result.
            int sign = 1;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                sign = JwLocalOCR.startORC(PictureStorage.JWOCR_RES_DIR + "ocr_data" + File.separator);
            }

            // A successful crop skips the engine's image splitting and is used as the OCR input
            // directly.
            if (showBitmap != null) {

				/*
                 * 对获取的catimage进行图像处理
				 */
                proImage = new ProImage();
                // The engine takes raw RGB bytes. The same bytes are converted back to ARGB below,
                // so the displayed bitmap shows exactly the data that will be recognised.
                proImage.img = PicUtil.ARGBtoRGB(showBitmap);
                proImage.sign = sign;
                proImage.width = showBitmap.getWidth();
                proImage.height = showBitmap.getHeight();
                showBitmap = PicUtil.rgb2argb(proImage.img, showBitmap.getWidth(), showBitmap.getHeight());
                progress();
            } else {
                // Any engine start result other than 1 reports failure and rebuilds the engine's
                // resource files in the background. The rebuild can help the next attempt, but not
                // this one.
                if (sign != 1) {
                    mHandler.sendEmptyMessage(IDENTIFY_FAIL);
                    new ProcessAsncTask().execute(new android.R.integer[0]);
                } else {
                    try {

					/*
					 * 本地ocr不进行截取 ，扫描全屏图片
					 */

                        double vPx = SystemUtil.dipTOpx(0);
                        double hPx = SystemUtil.dipTOpx(0);
                        double opPx = SystemUtil.dipTOpx(0);
                        double vGene = vPx / mScreenWidth;
                        double hGene = hPx / mScreenHeight;
                        double oGene = opPx / mScreenHeight;
                        // With the margins at zero pixels, every ratio is 0 and wGene = tGene =
                        // 1.0. For a 3000×2000 photo the rectangle below is then (0, 0, 3000,
                        // 2000), the whole image.
                        double wGene = (1.0 - oGene - hGene - hGene);
                        double tGene = (1.0 - vGene - vGene);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inJustDecodeBounds = true;

                        // Only reads the image size into outWidth and outHeight; no pixels are
                        // decoded while inJustDecodeBounds is true.
                        BitmapFactory.decodeFile(imageFilePath, options);

                        BitmapRegionDecoder decoder = BitmapRegionDecoder
                                .newInstance(imageFilePath, false);

                        // 原图片的分辨率的宽是压缩后的相对于现在屏幕的宽度，
                        // 于是压缩后取出的是截屏上识别部分的百分比的宽度。
                        Rect rect = new Rect();
                        rect.left = (int) (options.outWidth * hGene);
                        rect.right = rect.left
                                + (int) (options.outWidth * wGene);
                        rect.top = (int) (options.outHeight * vGene);
                        rect.bottom = rect.top
                                + (int) (options.outHeight * tGene);

                        // The same options object is reused for the real decode, so it must be
                        // switched back to decode pixels.
                        options.inJustDecodeBounds = false;
                        Bitmap regionBitmap = decoder.decodeRegion(rect, options);
                        decoder.recycle();
                        if (regionBitmap == null) {
                            mHandler.sendEmptyMessage(IDENTIFY_FAIL);
                            return false;
                        }

                        int imageHeight = regionBitmap.getHeight();
                        int imageWidth = regionBitmap.getWidth();

                        // The bytes are copied before the region bitmap is recycled, because the
                        // bitmap is not used again after this.
                        byte[] bytes = PicUtil.ARGBtoRGB(regionBitmap);
                        if (!regionBitmap.isRecycled()) {
                            regionBitmap.recycle();
                        }

                        // Only the second image returned is used. With fewer than two images,
                        // proImage stays null and the worker reports failure after the delay.
                        ProImage[] images = JwLocalOCR.getImages(3, angle, 0, 0, 1, 1, imageWidth, imageHeight, bytes, false);
                        if (images != null && images.length > 1) {
                            proImage = images[1];
                            showBitmap = PicUtil.rgb2argb(images[1].img, images[1].width, images[1].height);
                            progress();
                        }
                    } catch (StackOverflowError e) {
                        // This error and JNIException post no message themselves. The worker still
                        // runs and, with proImage null, sends IDENTIFY_FAIL after the remaining
                        // delay.
                        Log.d("CrackTest", "StackOverflowError");
                    } catch (JNIException e) {
                        Log.d("CrackTest", "JNIException");
                    } catch (Exception e) {
                        // Other exceptions, such as an IOException from
                        // BitmapRegionDecoder.newInstance, report failure right away.
                        mHandler.sendEmptyMessage(IDENTIFY_FAIL);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the card crop of the photo and stores it at imageFilePath. If cropping fails, it
     * accepts an existing crop file at the second path, copies it over the photo and returns it.
     * It returns null when neither source gives a bitmap.
     */
    public static Bitmap cutImage(String imageFilePath, String cutImageFilePath) {

        Bitmap bitmap;
        // On success firstScanCard has already written the crop over imageFilePath, so the
        // separate crop file is no longer needed and is deleted.
        bitmap = firstScanCard(imageFilePath, cutImageFilePath);
        if (bitmap != null) {
            SystemUtil.printlnInfo("裁剪成功");
            FileUtil.deleteFile(cutImageFilePath);
        } else {
            SystemUtil.printlnInfo("裁剪失败 准使用:" + cutImageFilePath);
            if (!StringUtil.isEmpty(cutImageFilePath)) {
                File file = new File(cutImageFilePath);
                if (file.exists()) {
                    SystemUtil.printlnInfo("文件" + file + "存在");
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        // The copy result is only logged. The decoded bitmap is returned even if
                        // copying the file fails.
                        boolean copied = FileUtil.copy(cutImageFilePath, imageFilePath);
                        SystemUtil.printlnInfo("转移：" + copied);
                        return bitmap;
                    }
                }
            }
            SystemUtil.printlnInfo("无法使用:" + cutImageFilePath);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 拍摄时的截取
     */
    public static Bitmap firstScanCard(String imageFilePath, String cutImagePath) {
        // Screen width and height in pixels. They are doubled below to set the decode target, for
        // example 2160×3840 on a 1080×1920 screen.
        int[] wh = SystemUtil.getPhoneScreenWH(ContextManager.getContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsamples large photos while decoding to save memory. The detector then works on the
        // reduced image, not the full-resolution file.
        options.inSampleSize = Util.getSampleSize(imageFilePath, wh[0] * 2, wh[1] * 2);
        Bitmap showBitmap = BitmapFactory.decodeFile(imageFilePath, options);
        if (showBitmap == null) {
            return null;
        }
        // ScanCard needs one ARGB int per pixel, in rows of the bitmap's width.
        int[] pixels = new int[showBitmap.getHeight() * showBitmap.getWidth()];
        showBitmap.getPixels(pixels, 0, showBitmap.getWidth(), 0, 0, showBitmap.getWidth(), showBitmap.getHeight());
        ScanCard scanCard = new ScanCard();
        boolean scanned = scanCard.scanCard(showBitmap.getWidth(), showBitmap.getHeight(), pixels, true);
        if (scanned) {
            int cropWidth = scanCard.width;
            int cropHeight = scanCard.height;
            try {
                // Builds the crop from the pixel data and size that ScanCard reports. A mismatch
                // between data and size throws, and that is handled as a failed crop.
                showBitmap = Bitmap.createBitmap(scanCard.data, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // 有裁剪图路径时旋转180度
            if (!StringUtil.isEmpty(cutImagePath)) {
                // A crop is rotated 180 degrees only when a separate crop path was supplied.
                showBitmap = ImageUtil.adjustPhotoRotation(
                        showBitmap, 180);
            }

            // The source photo is replaced by the crop, so later readers of imageFilePath see the
            // cropped image.
            FileUtil.saveBitmapInFile(showBitmap, imageFilePath);
        } else {
            showBitmap = null;
        }

        return showBitmap;
    }

    /**
     * Opens the activity named by the "class" extra and passes the current image path as "url".
     * progress() calls this with a null view in card-detail mode.
     */
    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        Intent intent = new Intent(this, SystemUtil.getNameClass(getIntentString("class")));
        intent.putExtra("url", imageFilePath);
        startActivity(intent);
    }

    /**
     * Deletes the engine's resource directory and recreates its files off the UI thread. It takes
     * no real input and returns null.
     */
    public class ProcessAsncTask extends AsyncTask<android.R.integer, android.R.integer, String> {

        @Override
        protected String doInBackground(android.R.integer... params) {
            Common.RecursionDeleteFile(PictureStorage.JWOCR_RES_DIR);
            Common.initJwOcrResFile(getApplicationContext());

            return null;
        }
    }

    /**
     * A UI-free version of getCutImage that returns a bitmap instead of filling fields. The result
     * is the card crop if there is one, otherwise the engine's second split image of the full
     * photo. It returns null if the engine does not start with result 1, if region decoding fails,
     * or if fewer than two images come back.
     */
    public static Bitmap orc(String imageFilePath, String cutImageFilePath, float angle) throws IOException, JNIException {
        Bitmap cutBitmap = cutImage(imageFilePath, cutImageFilePath);
        if (cutBitmap == null) {
            // As in getCutImage, an unavailable external storage keeps sign at 1, which leads to
            // the fallback.
            int sign = 1;
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                sign = JwLocalOCR.startORC(PictureStorage.JWOCR_RES_DIR
                        + "ocr_data" + File.separator);
            }
            if (sign != 1) {
                return null;
            } else {
                double vPx = SystemUtil.dipTOpx(0);
                double hPx = SystemUtil.dipTOpx(0);
                double opPx = SystemUtil.dipTOpx(0);
                // Here the margin ratios use the live screen size from getPhoneScreenWH instead of
                // cached fields.
                int[] wh = SystemUtil.getPhoneScreenWH(ContextManager.getContext());
                double vGene = vPx / wh[0];
                double hGene = hPx / wh[1];
                double oGene = opPx / wh[1];
                double wGene = (1.0 - oGene - hGene - hGene);
                double tGene = (1.0 - vGene - vGene);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFilePath, options);
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageFilePath, false);

                Rect rect = new Rect();
                rect.left = (int) (options.outWidth * hGene);
                rect.right = rect.left
                        + (int) (options.outWidth * wGene);
                rect.top = (int) (options.outHeight * vGene);
                rect.bottom = rect.top
                        + (int) (options.outHeight * tGene);
                options.inJustDecodeBounds = false;

                Bitmap regionBitmap = decoder.decodeRegion(rect, options);
                decoder.recycle();
                if (regionBitmap == null) {
                    return null;
                }
                int imageHeight = regionBitmap.getHeight();
                int imageWidth = regionBitmap.getWidth();

                byte[] bytes = PicUtil.ARGBtoRGB(regionBitmap);
                if (!regionBitmap.isRecycled()) {
                    regionBitmap.recycle();
                }
                // Same splitter call as getCutImage. The caller's angle replaces the activity's
                // angle field.
                ProImage[] images = JwLocalOCR.getImages(3, angle, 0, 0, 1, 1,
                        imageWidth, imageHeight, bytes, false);
                if (images != null && images.length > 1) {
                    return PicUtil.rgb2argb(
                            images[1].img, images[1].width, images[1].height);
                }
            }
        }
        // Reached with the crop when one exists. Otherwise cutBitmap is null here, for example
        // when getImages returns fewer than two images.
        return cutBitmap;
    }

    /**
     * Shows a subsampled image file. The sample factor is the width of imageFilePath divided by
     * the visible window width, using integer division, so a 3000-pixel-wide image on a 1080-pixel
     * frame gives 2.
     */
    private void setBitmap(String path) {
        // Fallback factor used when reading the size fails, for example an ArithmeticException
        // when the frame width is 0.
        int ration = 4;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 获取这个图片的宽和高
            BitmapFactory.decodeFile(imageFilePath, options);
            int imageWidth = options.outWidth;
            Rect rectgle = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
            // 压缩比例值
            ration = imageWidth / rectgle.width();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize values below 1 are treated as 1 by BitmapFactory. An image narrower than
        // the window is therefore shown at full size.
        opts.inSampleSize = ration;
        // 根据设置的参数把图片读出来
        renderImageView.setImageBitmap(BitmapFactory.decodeFile(path, opts));
    }

    /**
     * Stretches the image view to the visible window width and keeps the bitmap's aspect ratio. A
     * null bitmap leaves the view unchanged.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Rect rectgle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            // Integer arithmetic, multiplication first: a 1000×600 bitmap on a 1080-pixel frame
            // gets height 600 × 1080 / 1000 = 648.
            int height = bitmap.getHeight() * rectgle.width() / bitmap.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rectgle.width(), height);
            // Adds 8dp of margin on each side on top of the full frame width.
            params.leftMargin = Tool.dip2px(getApplicationContext(), 8);
            params.rightMargin = Tool.dip2px(getApplicationContext(), 8);
            renderImageView.setLayoutParams(params);
            renderImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows one of the three shoot-guide sample images for sign 0, 1 or 2. Any other value leaves
     * the view unchanged.
     */
    private void setBitmap(int sign) {
        switch (sign) {
            case 0:
                renderImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.tourist_shoot_guide_p01));
                break;
            case 1:
                renderImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.tourist_shoot_guide_p02));
                break;
            case 2:
                renderImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.tourist_shoot_guide_p03));
                break;
            default:
                break;
        }
    }

    /**
     * Fills the list with sample results for the chosen guide card, then saves that card's image
     * so the editor shows matching data. Each entry pairs an integer code with a string resource
     * and leaves the remaining two fields null.
     */
    private void getCardInfo(ArrayList<OcrResult> results, int imageNum) {
        switch (imageNum) {
            case 0:
                results.add(new OcrResult(1, getString(R.string.OCR_NAME_1), null, null));
                results.add(new OcrResult(0, getString(R.string.OCR_NAME_EN_1), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_1), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_EN_1), null, null));
                results.add(new OcrResult(11, getString(R.string.OCR_COMPANY_1), null, null));
                results.add(new OcrResult(3, getString(R.string.OCR_TEL_1), null, null));
                results.add(new OcrResult(4, getString(R.string.OCR_FAX_1), null, null));
                results.add(new OcrResult(6, getString(R.string.OCR_EMAIL_1), null, null));
                results.add(new OcrResult(7, getString(R.string.OCR_WEB_1), null, null));
                results.add(new OcrResult(13, getString(R.string.OCR_OTHER_1), null, null));
                saveBitmap(R.drawable.tourist_shoot_guide_p01);
                break;
            case 1:
                results.add(new OcrResult(1, getString(R.string.OCR_NAME_2), null, null));
                results.add(new OcrResult(0, getString(R.string.OCR_NAME_EN_2), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_2), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_EN_2), null, null));
                results.add(new OcrResult(11, getString(R.string.OCR_COMPANY_2), null, null));
                results.add(new OcrResult(3, getString(R.string.OCR_TEL_2), null, null));
                results.add(new OcrResult(4, getString(R.string.OCR_FAX_2), null, null));
                results.add(new OcrResult(6, getString(R.string.OCR_EMAIL_2), null, null));
                results.add(new OcrResult(7, getString(R.string.OCR_WEB_2), null, null));
                results.add(new OcrResult(13, getString(R.string.OCR_OTHER_2), null, null));
                saveBitmap(R.drawable.tourist_shoot_guide_p02);
                break;
            // The third sample has nine entries: it has no English name or title but adds a mobile
            // entry.
            case 2:
                results.add(new OcrResult(1, getString(R.string.OCR_NAME_3), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_3), null, null));
                results.add(new OcrResult(11, getString(R.string.OCR_COMPANY_3), null, null));
                results.add(new OcrResult(3, getString(R.string.OCR_TEL_3), null, null));
                results.add(new OcrResult(4, getString(R.string.OCR_FAX_3), null, null));
                results.add(new OcrResult(6, getString(R.string.OCR_EMAIL_3), null, null));
                results.add(new OcrResult(7, getString(R.string.OCR_WEB_3), null, null));
                results.add(new OcrResult(13, getString(R.string.OCR_OTHER_3), null, null));
                results.add(new OcrResult(5, getString(R.string.OCR_MOBILE_3), null, null));
                saveBitmap(R.drawable.tourist_shoot_guide_p03);
                break;
            // Any other index falls back to the first sample card's data and image.
            default:
                results.add(new OcrResult(1, getString(R.string.OCR_NAME_1), null, null));
                results.add(new OcrResult(0, getString(R.string.OCR_NAME_EN_1), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_1), null, null));
                results.add(new OcrResult(2, getString(R.string.OCR_TITLE_EN_1), null, null));
                results.add(new OcrResult(11, getString(R.string.OCR_COMPANY_1), null, null));
                results.add(new OcrResult(3, getString(R.string.OCR_TEL_1), null, null));
                results.add(new OcrResult(4, getString(R.string.OCR_FAX_1), null, null));
                results.add(new OcrResult(6, getString(R.string.OCR_EMAIL_1), null, null));
                results.add(new OcrResult(7, getString(R.string.OCR_WEB_1), null, null));
                results.add(new OcrResult(13, getString(R.string.OCR_OTHER_1), null, null));
                saveBitmap(R.drawable.tourist_shoot_guide_p01);
                break;
        }

    }

    /**
     * Writes a drawable resource as a JPEG at quality 100 into the photo directory, naming it by
     * the current time. On success it points imageFilePath at that file.
     */
    private void saveBitmap(int resid) {
        File dir = Common.getPhotoDir();
        // If there is no photo directory, nothing is written and imageFilePath keeps its previous
        // value.
        if (null == dir) {
            return;
        }
        String file_name = Tool.nowTime() + ".jpg";
        File myFile = new File(dir, file_name);
        try {
            FileOutputStream out = new FileOutputStream(myFile.getAbsolutePath());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resid);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            bm.recycle();
            // Updated only after the write finishes, so an exception earlier leaves the old path
            // in place.
            imageFilePath = myFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the displayed bitmap and shuts down the OCR engine.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (showBitmap != null && !showBitmap.isRecycled()) {
            showBitmap.recycle();
        }
        showBitmap = null;
        // The guide mode never calls JwLocalOCR.startORC, so it has no engine to stop. All other
        // modes went through getCutImage, which may have started it.
        if (!FROM_SHOOT_GUIDE.equals(fromSign)) {
            JwLocalOCR.stopORC();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false without calling super, so no key event, including Back, reaches the
        // window, the views or onBackPressed while this activity has focus.
        return false;
    }
}
