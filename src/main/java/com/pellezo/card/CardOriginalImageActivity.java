/*
 * Shows a card's full-size front and back images, loading them from local files or, when they are
 * missing, getting their URLs and downloading them. onCreate picks between showCard(String,
 * boolean) for local files and ImageTask, whose doInBackground builds or requests a "front@@@back"
 * URL string and whose getImage chains ImageDownloadTask runs for the front and, when present, the
 * back before calling showCard. The fields front, back and current hold the RotateBitmap wrappers
 * that the flip and rotate buttons act on. save writes rotated sides back over frontFile and
 * backFile when the user leaves by the back button or back key. isLoading blocks touch and
 * rotation while a download runs.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.task.ImageDownloadTask;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.LongPressClickView;
import com.yy.android.RotateBitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Serves as click listener for its buttons and as cancel listener for the progress dialog, which
 * onPreExecute wires to onCancel.
 */
public class CardOriginalImageActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    private LongPressClickView mGestureImageView;
    private Button btnBack, btnRotate, btnCheckBack;
    private ProgressDialog mProgressDialog;

    /**
     * back and front wrap the decoded bitmaps with a rotation in degrees; current points at
     * whichever one the view shows, so rotate and flip act on it.
     */
    private RotateBitmap back;
    private RotateBitmap front;
    private RotateBitmap current;
    /**
     * Files the images came from or were downloaded into; forwarding, saving to the gallery and
     * writing rotations all read the side chosen by mIsCheckBack.
     */
    private File backFile, frontFile;
    private Card card;
    private boolean mIsCheckBack;//是否查看名片背面
    private boolean isLoading;//是否在下载

    private Context context = this;
    /**
     * Menu labels; createDialogOperateImg maps item indexes to actions, so their order and count
     * must match mbCanTranspond.
     */
    private String[] items;
    /**
     * Caps how many times showCard restarts ImageTask when no side decodes.
     */
    private int retryCount = 0;
    /**
     * False in trail mode, where the forward item is left out of items and index 0 becomes save.
     */
    private Boolean mbCanTranspond = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_original_image_activity);
        // The showBack extra picks the side shown first and defaults to the front.
        mIsCheckBack = getIntent().getBooleanExtra("showBack", false);
        card = (Card) getIntent().getSerializableExtra("INTENT_KEY_CARD");
        mGestureImageView = (LongPressClickView) findViewById(R.id.gesture_image_view);
        mGestureImageView.setOnTouchListener(new GestureImageViewTouchListener());
        // Returning false leaves the long click unconsumed.
        mGestureImageView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                createDialogOperateImg();
                return false;
            }
        });

        btnCheckBack = (Button) findViewById(R.id.btn_check_back);
        btnCheckBack.setVisibility(View.INVISIBLE);

        // Nothing to show or fetch when there is no card, or it has no local path, no front or
        // back URL and an image id that is empty, "-1" or "0"; the dialog then only lets the user
        // finish.
        if (card == null || (TextUtils.isEmpty(card.imagePath) && TextUtils.isEmpty(card.picUrl)
                && TextUtils.isEmpty(card.backPicUrl)
                && (TextUtils.isEmpty(card.getImageID()) || card.getImageID().equals("-1") || card
                .getImageID().equals("0")))) {
            showNoOriginalImageDialog();
        } else {
            // The front is downloaded when the card has no local image path; the back is
            // downloaded when getBackFile finds no back file beside that path. A local file goes
            // to showCard, which restarts ImageTask itself if nothing decodes.
            if (!mIsCheckBack) {
                if (TextUtils.isEmpty(card.getImagePath())) {
                    isLoading = true;
                    imageTask = new ImageTask();
                    imageTask.execute();
                } else {
                    showCard(card.getImagePath(), mIsCheckBack);
                }
            } else {
                if (TextUtils.isEmpty(getBackFile(card.getImagePath()))) {
                    isLoading = true;
                    imageTask = new ImageTask();
                    imageTask.execute();
                } else {
                    showCard(card.getImagePath(), mIsCheckBack);
                }

            }
            if(Common.isTrailMode()) {
                items = new String[]{getString(R.string.savetomobile),
                        getString(R.string.cancel)};
                mbCanTranspond = false;
            }
            else {
                items = new String[]{getString(R.string.transpond), getString(R.string.savetomobile),
                        getString(R.string.cancel)};
                mbCanTranspond = true;
            }
        }

    }

    /**
     * Outside touches do not close this dialog, and its only button finishes the activity.
     */
    private void showNoOriginalImageDialog() {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        builder.setMessage(R.string.no_origin_img);
        builder.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        JwAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Index mapping: with items forward, save, cancel, 0 forwards, 1 saves and 2 does nothing; in
     * trail mode with save, cancel, 0 saves and 1 reaches case 1 but does nothing because
     * mbCanTranspond is false.
     */
    private void createDialogOperateImg() {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (mbCanTranspond) {
                            // Passes the path of the displayed side's file as mediaCache along
                            // with the is_card_img flag.
                            Intent intent = new Intent(CardOriginalImageActivity.this, TranspondToContactActivity.class);
                            intent.putExtra("is_card_img", true);
                            if (mIsCheckBack) {
                                intent.putExtra("mediaCache", backFile.getAbsolutePath());
                            } else {
                                intent.putExtra("mediaCache", frontFile.getAbsolutePath());
                            }
                            startActivity(intent);
                        } else {
                            saveToPhone();
                        }
                        break;
                    case 1:
                        if (mbCanTranspond) {
                            saveToPhone();
                        }
                        break;
                    default:

                        break;
                }
            }
        }).create().show();
    }

    /**
     * Requires mounted external storage. The bitmap is decoded afresh from the displayed side's
     * file, so it reflects that file as last written, not an on-screen rotation that save has not
     * yet written.
     */
    private void saveToPhone() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showMessage(CardOriginalImageActivity.this, getString(R.string.nosdcard));
        } else {
            Bitmap bmp = null;
            if (mIsCheckBack) {
                bmp = BitmapFactory.decodeFile(backFile.getAbsolutePath());
            } else {
                bmp = BitmapFactory.decodeFile(frontFile.getAbsolutePath());
            }
            try {
                ContentResolver cr = getContentResolver();
                // insertImage returns null when the media store rejects the image; the title
                // carries the current time from Tool.nowTime.
                String url = MediaStore.Images.Media.insertImage(cr, bmp,
                        "pellezo_" + Tool.nowTime() + ".jpg", "");
                if (url == null) {
                    ToastUtil.showMessage(this, getString(R.string.savepicfail));
                } else {
                    ToastUtil.showSucceeImageToast(this, getString(R.string.savepicsuccess));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMessage(this, getString(R.string.savepicfail));
            }
            // Asks the media scanner to scan the external storage root so gallery apps pick up the
            // new image; a failure here is only logged.
            try {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ImageTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the decoded front bitmap once the card also has a back to download.
         */
        Bitmap bmp_front = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created once and reused across runs; its cancel listener
            // routes to onCancel, which cancels both tasks.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.setMessage(getString(R.string.str_obtain_card));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setOnCancelListener(CardOriginalImageActivity.this);
            showDialog(mProgressDialog);
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds from URLs already on the card: front only gives "front", both give
            // "front@@@back", back only gives "@@@back".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(card.picUrl)) {
                sb.append(card.picUrl);
            }
            if (!TextUtils.isEmpty(card.backPicUrl)) {
                sb.append("@@@");
                sb.append(card.backPicUrl);
            }
            String result = sb.toString();
            // Asks the server only when the card has no URLs and its image id is not "-1". The
            // reply is split on "@@@" into front and back, stored on the card and persisted
            // through Cards.updateCardsUrls so later opens skip the request.
            if (TextUtils.isEmpty(result) && !"-1".equals(card.getImageID())) {
                NetMethods netM = NetMethods.getInstance(context);
                result = netM.requestCardOriginalpic(card.getImageID(), card.getCardID());
                String[] urls = result.split("@@@");
                if (urls != null && urls.length > 0) {
                    card.picUrl = urls[0];
                    if (urls.length > 1) {
                        card.backPicUrl = urls[1];
                    }
                    Cards.updateCardsUrls(context, card.getUserID(), card.getCardID(),
                            card.picUrl, card.backPicUrl);
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result or a bare "@@@" carries no URL, so the dialog closes with a
            // slow-network toast; otherwise the dialog switches to a determinate 0 to 100 bar
            // before the downloads start.
            if (TextUtils.isEmpty(result) || "@@@".equals(result.trim())) {
                dismissDialog(mProgressDialog);
                ToastUtil.showImageToast(getApplicationContext(),
                        getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else {
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(0);
                getImage(result);

            }
        }

        // data holds the front url and optionally the back url, separated by "@@@"
        private void getImage(String data) {
            // Worked splits: "a@@@b" gives [a, b], "a" gives [a], "@@@b" gives ["", b], and "a@@@"
            // gives [a] because split drops trailing empty strings.
            final String[] urls = data.split("@@@");
            if (urls == null) {
                dismissDialog(mProgressDialog);
            } else {
                final int length = urls.length;
                if (length == 0) {
                    dismissDialog(mProgressDialog);
                } else {
                    final String url = urls[0];
                    // A fresh front path is taken before either branch because the back file name
                    // comes from it by replacing ".jpg" with "_back.jpg".
                    frontFile = Common.getPhotoFile(context);
                    if (!TextUtils.isEmpty(url)) {
                        // Kept in the downloadTask field so the back button, back key and onCancel
                        // can cancel the front download.
                        downloadTask = new ImageDownloadTask(url, frontFile);
                        downloadTask
                                .setmOnImageDownloadListener(new ImageDownloadTask.OnImageDownloadListener() {
                                    @Override
                                    public void onDownloadProgressUpdate(int progress) {
                                        DebugLog.logd("progress", "" + progress);
                                    }

                                    @Override
                                    public void onDownloadFinish(String url, final File cachePath,
                                                                 final Bitmap bmp) {
                                        // The downloaded front path goes both onto the card and
                                        // into the database row matched by image id and card id.
                                        frontFile = cachePath;
                                        card.setImagePath(cachePath.getAbsolutePath());
                                        Cards.updateCardImagePathByImageid(context,
                                                card.getImageID(), card.getCardID(),
                                                cachePath.getAbsolutePath());
                                        // A null bitmap means the front could not be obtained, so
                                        // the screen shows an error and finishes.
                                        if (bmp != null) {
                                            // With one URL the front is shown at once; with two,
                                            // the back is downloaded to the "_back.jpg" sibling,
                                            // the same name getBackFile looks for first, so
                                            // showCard on the card's image path finds both.
                                            if (length == 1) {
                                                dismissDialog(mProgressDialog);
                                                showCard(cachePath.getAbsolutePath(), false);
                                            } else {
                                                bmp_front = bmp;
                                                String back_name = frontFile.getAbsolutePath()
                                                        .replace(".jpg", "_back.jpg");
                                                backFile = new File(back_name);
                                                String url2 = urls[1];
                                                if (!TextUtils.isEmpty(url2)) {
                                                    ImageDownloadTask downloadTask = new ImageDownloadTask(url2,
                                                            backFile);
                                                    downloadTask
                                                            .setmOnImageDownloadListener(new ImageDownloadTask
                                                                    .OnImageDownloadListener() {
                                                                @Override
                                                                public void onDownloadProgressUpdate(int progress) {

                                                                }

                                                                @Override
                                                                public void onDownloadFinish(String url, File cachePath, Bitmap bmp) {
                                                                    backFile = cachePath;
                                                                    // Reloads both sides from disk through
                                                                    // showCard(String, boolean) rather than using the
                                                                    // bitmap passed in.
                                                                    showCard(card.getImagePath(),mIsCheckBack);
                                                                    dismissDialog(mProgressDialog);
                                                                }
                                                            });
                                                    downloadTask.execute();
                                                }
                                            }
                                        } else {
                                            dismissDialog(mProgressDialog);
                                            ToastUtil.showMessage(context,
                                                    context.getString(R.string.error_obtain_card_fail));
                                            finish();
                                        }
                                        // Cleared when the front finishes, even while a back
                                        // download is still running.
                                        isLoading = false;
                                    }
                                });
                        downloadTask.execute();
                        isLoading = true;
                    } else if (length == 2 && !TextUtils.isEmpty(urls[1])) {
                        String back_name = frontFile.getAbsolutePath().replace(".jpg", "_back.jpg");
                        String url2 = urls[1];
                        if (!TextUtils.isEmpty(url2)) {
                            ImageDownloadTask downloadTask = new ImageDownloadTask(url2, new File(back_name));
                            downloadTask
                                    .setmOnImageDownloadListener(new ImageDownloadTask.OnImageDownloadListener() {
                                        @Override
                                        public void onDownloadProgressUpdate(int progress) {

                                        }

                                        @Override
                                        public void onDownloadFinish(String url, File cachePath, Bitmap bmp) {
                                            // The card keeps the fresh front path, the empty
                                            // placeholder file is deleted and frontFile is pointed
                                            // at the downloaded back.
                                            card.setImagePath(frontFile.getAbsolutePath());
                                            frontFile.delete();
                                            frontFile = cachePath;
                                            Cards.updateCardImagePathByImageid(context, card.getImageID(), card.getCardID(), card.getImagePath());
                                            isLoading = false;
                                            // showCard finds the back through getBackFile; when no
                                            // front bitmap decodes, showCard(Bitmap, Bitmap,
                                            // boolean) shows the back in the front slot.
                                            showCard(card.getImagePath(), mIsCheckBack);
                                            dismissDialog(mProgressDialog);
                                        }
                                    });
                            downloadTask.execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancelling the dialog also runs onCancel and its toast; the tasks are stopped,
            // pending rotations are written, then the activity finishes.
            case R.id.btn_back:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                if (imageTask != null) {
                    imageTask.cancel(true);
                }
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                save();
                finish();
                break;
            case R.id.btn_check_back:
                // Toggles between the two sides: whenever current is not front, front is shown.
                current = (current == front ? back : front);
                displayImage(current);
                break;
            case R.id.btn_rotate:
                if (current != null) {
                    if (isLoading) {
                        ToastUtil.makeText(this, getString(R.string.dataing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Turns 90 degrees per tap and wraps: 270 becomes (270 + 90) % 360 = 0.
                    // Refused while a download is running.
                    current.setRotation((current.getRotation() + 90) % 360);
                    displayImage(current);
                }
                break;
            default:
                break;

        }
    }

    /**
     * References to the running tasks, kept only so they can be cancelled; downloadTask holds the
     * front download.
     */
    ImageDownloadTask downloadTask;
    ImageTask imageTask;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same cleanup as the back button minus the dialog cancel; passing the key on to super
        // lets the default back handling close the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (imageTask != null) {
                imageTask.cancel(true);
            }
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            save();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a side with a known file and a nonzero rotation is written, so unrotated images are
     * never re-encoded.
     */
    private void save() {
        if (front != null && frontFile != null && front.getRotation() != 0) {
            save(front, frontFile);
        }
        if (back != null && backFile != null && back.getRotation() != 0) {
            save(back, backFile);
        }
    }

    /**
     * Rotates through a Matrix into a new bitmap, so a 90 or 270 degree turn swaps width and
     * height, then overwrites the file as JPEG at quality 100. The stream closes in finally;
     * exceptions and OutOfMemoryError are only logged.
     */
    private void save(RotateBitmap bmp, File file) {
        try {
            if (bmp.getRotation() != 0) {
                Bitmap saveBitmap = bmp.getBitmap();
                Matrix matrix = new Matrix();
                int r = bmp.getRotation();
                matrix.postRotate(r);
                saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(),
                        saveBitmap.getHeight(), matrix, true);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            DebugLog.logd("CardOriginalImageActivity.save", e.getMessage());
        } catch (OutOfMemoryError e) {
            DebugLog.logd("CardOriginalImageActivity.save", e.getMessage());
        }
    }

    /**
     * Dialogs are only dismissed or shown while the activity is not finishing, so a late download
     * callback does not touch the window of a closing screen.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * When only the back decodes it fills the front slot and is shown whatever isCheckBack says;
     * back stays as it was. When both are null, the earlier wrappers stay and the null display
     * call does nothing.
     */
    private void showCard(Bitmap bmp_front, Bitmap bmp_back, boolean isCheckBack) {
        if (bmp_front != null) {
            front = new RotateBitmap(bmp_front, 0);
        } else if (bmp_back != null) {
            front = new RotateBitmap(bmp_back, 0);
            displayImage(front);
            return;
        }
        if (bmp_back != null) {
            back = new RotateBitmap(bmp_back, 0);
        }
        if (isCheckBack) {
            current = back;
            displayImage(back);
        } else {
            current = front;
            displayImage(front);
        }
    }

    /**
     * Makes image the current one and hands it to the view with the reset flag set; a null image
     * is ignored.
     */
    private void displayImage(RotateBitmap image) {
        if (image != null) {
            if (current != image) {
                current = image;
            }
            mGestureImageView.setImageRotateBitmapReset(current, true);
        }
    }

    /**
     * Both sides are decoded with the same limit, 480 * 1000 = 480000. If neither decodes,
     * ImageTask runs again while retryCount is 0, 1 or 2; at 3 the null bitmaps fall through to
     * showCard.
     */
    private void showCard(String path, boolean isCheckBack) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        frontFile = new File(path);
        Bitmap bm = Tool.makeBitmap(path, 480 * 1000);
        String backFilePath = getBackFile(path);
        Bitmap bm_back = null;
        if (!TextUtils.isEmpty(backFilePath)) {
            backFile = new File(backFilePath);
            bm_back = Tool.makeBitmap(backFilePath, 480 * 1000);
        }
        if (bm == null && bm_back == null && retryCount < 3) {
            new ImageTask().execute();
            retryCount++;
        } else {
            showCard(bm, bm_back, isCheckBack);
        }
    }

    /**
     * First tries the sibling name, for example "x.jpg" to "x_back.jpg". Otherwise, for
     * "/d/abc/abc.jpg" the folder name "abc" equals the file's base name, so any other file in
     * "/d/abc" is taken, the last one listed winning. Returns null when neither rule finds a file.
     */
    private String getBackFile(String fileName) {
        String backFileName = null;
        if (TextUtils.isEmpty(fileName)) {
            return backFileName;
        }
        backFileName = fileName.replace(".jpg", "_back.jpg");
        File backFile = new File(backFileName);
        if (backFile.exists() == false) {
            backFileName = null;
            // when the image sits in a folder named like itself, the other file in that folder is the back side
            String filePath = fileName.substring(0, fileName.lastIndexOf(File.separator));
            String filePath_file = fileName.substring(fileName.lastIndexOf(File.separator) + 1,
                    fileName.lastIndexOf(".jpg"));
            String filePath_forder = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            if (filePath_file.equals(filePath_forder)) {
                File folder = new File(filePath);
                File[] fileList = folder.listFiles();
                for (File file : fileList) {
                    if (!file.getAbsolutePath().equals(fileName)) {
                        backFileName = file.getAbsolutePath();
                    }
                }
            }
        }
        return backFileName;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ToastUtil.makeText(getApplicationContext(),
                getString(R.string.hasconcelled), 1000).show();
        if (imageTask != null) {
            imageTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Consumes touches while there is no image or a download runs; returning false otherwise lets
     * the view handle its own gestures.
     */
    private class GestureImageViewTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (current != null) {
                if (isLoading) {
                    ToastUtil.makeText(CardOriginalImageActivity.this, getString(R.string.dataing), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
            return true;
        }
    }
}
