/*
 * Shows a business-card image, runs local OCR on it off the main thread, and then opens the card
 * editor with the recognised fields or opens the OCR failure screen. In onCreate the activity
 * reads the intent extras, displays the image and opens the OCR engine. A worker thread reads the
 * file and passes its bytes to LocalOCR.processORC, then posts a success or failure message to
 * mHandler, which opens the next screen and finishes this activity. In the shoot-guide flow OCR is
 * skipped: a success message is posted after TIME_INTERVAL, and getCardInfo supplies fixed results
 * and a saved guide image. onDestroy drops pending messages and stops the engine.
 */
package com.pellezo.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.entity.OcrResult;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CardLocalIdentifyActivity extends BaseActivity {
	/**
	 * Value of the "from" extra; it is compared against the three constants below to pick the flow
	 * and the "from" value forwarded to the editor.
	 */
	public String fromSign = null;
	private String cardType = null;
	private String imageFilePath = null;
	/**
	 * Guide image index from the "guidenum" extra; getCardInfo uses it to choose which fixed card
	 * content to supply.
	 */
	private int signImage = 0;
	private static final int IDENTIFY_SUCESS = 1001;
	private static final int IDENTIFY_FAIL = 1002;
	/**
	 * Minimum time in milliseconds before the result screen opens, so the progress overlay stays
	 * visible.
	 */
	private static final long TIME_INTERVAL = 1250;
    public static final String FROM_CAMERA = "fromcamera";
    public static final String FROM_SHOOT_GUIDE = "from_shoot_guide";
    public static final String NON_CAMERA = "nofromcamera";
	private Handler mHandler;
	private ImageView renderImageView;// 图片显示区域
	private RelativeLayout markLayout;
	/**
	 * Written by the worker thread and read in handleMessage; the read happens only after the
	 * thread posts IDENTIFY_SUCESS.
	 */
	private OcrResult[] results;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localocr);
		renderImageView = (ImageView) findViewById(R.id.imageView);
		markLayout = (RelativeLayout) findViewById(R.id.marklayout);
		cardType = getIntent().getStringExtra("cardType");
		imageFilePath = getIntent().getStringExtra("localpath");
		
		fromSign = getIntent().getStringExtra("from");

		signImage = getIntent().getIntExtra("guidenum", 0);
		
		// Created on the main thread, so handleMessage runs on the UI looper and can touch views
		// and start activities.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case IDENTIFY_FAIL:
					markLayout.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putString("cardType", cardType);
					bundle.putString("path", imageFilePath);
					Intent mIntent = new Intent(CardLocalIdentifyActivity.this,
							LocalOcrFailActivity.class);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					finish();
					break;
				case IDENTIFY_SUCESS:
					markLayout.setVisibility(View.GONE);
					ArrayList<OcrResult> ocrResultList = new ArrayList<OcrResult>();
					// Null slots in the engine's array are skipped so the editor receives only
					// real results.
					if (!FROM_SHOOT_GUIDE.equals(fromSign)){
						for(int i = 0; i < results.length; i++){
		   						if(results[i] != null){
		   							ocrResultList.add(results[i]);
		   						}
		   				}
					}else{
						// getCardInfo also calls saveBitmap, which sets imageFilePath, so it must
						// run before "localpath" is put on the intent below.
						getCardInfo(ocrResultList, signImage);
					}
					Intent intent = new Intent(CardLocalIdentifyActivity.this,
							EditCardActivity.class);
					intent.putExtra("localocr", true);
					intent.putExtra("cardType", cardType);
					intent.putExtra("ocrresult", ocrResultList);
					intent.putExtra("localpath", imageFilePath);
					// A missing or unrecognised "from" value is forwarded as FROM_CAMERA.
					if(!TextUtils.isEmpty(fromSign) && FROM_SHOOT_GUIDE.equals(fromSign)){
						intent.putExtra("from", FROM_SHOOT_GUIDE);
					}else if(!TextUtils.isEmpty(fromSign) && NON_CAMERA.equals(fromSign)){
						intent.putExtra("from", NON_CAMERA);
					}else{
						intent.putExtra("from", FROM_CAMERA);
					}
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		};
		if(!TextUtils.isEmpty(imageFilePath)){
			setBitmap(imageFilePath);
		}else{
			// The shoot-guide flow can arrive without a file path because its image comes from the
			// guide index instead.
			if(FROM_SHOOT_GUIDE.equals(fromSign)){
				setBitmap(signImage);
			}else{
				finish();
			}
		}
		if(!FROM_SHOOT_GUIDE.equals(fromSign)){
			int sign = -1;
			// The engine is opened with its database directory: the external one when storage is
			// mounted, otherwise a directory under the app's private files.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				sign = LocalOCR.startOCR(PictureStorage.OCR_DB_DIR);
			}else{
				String temPath = getFilesDir() + File.separator + PictureStorage.ARECORD_NAME + File.separator + "ocrdb" + File.separator;
				sign = LocalOCR.startOCR(temPath);
			}
			// A nonzero return means the engine failed to start; the return skips the worker
			// thread and the overlay animation setup.
			if (sign != 0){
				mHandler.sendEmptyMessage(IDENTIFY_FAIL);
				return;
			}
		}
		
		Thread thread = new Thread(){
			public void run() {
				try {
					long preTime = System.currentTimeMillis();
					int imageWidth = 0;
					int imageHeight = 0;
					// A bounds-only decode reads the width and height without allocating pixels;
					// if it throws, both stay 0 and are passed to the engine as 0.
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imageFilePath, options);
						imageWidth = options.outWidth;
						imageHeight = options.outHeight;
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileInputStream fis = new FileInputStream(imageFilePath);
					// available() is used as the file length, so the whole file is read into one
					// buffer.
					byte[] bytes = new byte[fis.available()];
					fis.read(bytes);
					fis.close();
					File dir = new File(PictureStorage.OCR_ITEM_DIR);
					if(!dir.exists()){
						dir.mkdirs();
					}
					// Item output goes to OCR_ITEM_DIR under a name from Tool.nowTime(); that
					// directory is created just above if missing.
					results = LocalOCR.processORC(bytes.length, imageWidth, imageHeight, bytes, PictureStorage.OCR_ITEM_DIR + Tool.nowTime());
					// keep the progress animation visible for at least TIME_INTERVAL
					long surplus = TIME_INTERVAL - (System.currentTimeMillis() - preTime);
					// Recognition counts as failed when the array is null or its first slot is
					// null.
					if(results == null || results[0] == null){
						// For example, if processing took 400 ms, surplus is 850 and the message
						// is delayed 850 ms; if it took 2000 ms, surplus is -750 and the message
						// is sent at once.
						if(surplus > 0){
							Message msgMessage = mHandler.obtainMessage(IDENTIFY_FAIL);
							mHandler.sendMessageDelayed(msgMessage, surplus);
						}else{
							Message msgMessage = mHandler.obtainMessage(IDENTIFY_FAIL);
							mHandler.sendMessage(msgMessage);
						}
					}else{
						if (surplus > 0){
							Message msgMessage = mHandler.obtainMessage(IDENTIFY_SUCESS);
							mHandler.sendMessageDelayed(msgMessage, surplus);
						}else{
							Message msgMessage = mHandler.obtainMessage(IDENTIFY_SUCESS);
							mHandler.sendMessage(msgMessage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(IDENTIFY_FAIL);
				}
				
			}
		};
		// The shoot-guide flow needs no recognition, so success is simply scheduled after the
		// fixed interval.
		if (FROM_SHOOT_GUIDE.equals(fromSign)){
			Message msgMessage = mHandler.obtainMessage(IDENTIFY_SUCESS);
			mHandler.sendMessageDelayed(msgMessage, TIME_INTERVAL);
		}else{
			thread.start();
		}
		// The overlay slides out and is hidden when the animation ends; both handler branches hide
		// it as well.
		Animation anim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.orc_out_right);
		markLayout.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				markLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
	}
	
	/**
	 * Computes inSampleSize as the image width divided by the visible window width; for example,
	 * 3000 px over 1080 px gives 2, so the image is decoded at half size. If measuring throws, for
	 * instance with a zero width, the sample size stays 4, and a result below 1 is treated by
	 * BitmapFactory as 1.
	 */
	private void setBitmap(String path){
		int ration = 4;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilePath, options);
			int imageWidth = options.outWidth;
			Rect rectgle = new Rect();
			getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rectgle);
			ration = imageWidth / rectgle.width();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = ration;
		Bitmap bmptmp = BitmapFactory.decodeFile(path, opts);
		renderImageView.setImageBitmap(bmptmp);
	}
	
	private void setBitmap(int sign){
	}
	
	/**
	 * Appends fixed OcrResult entries built from string resources for guide image 0, 1 or 2, and
	 * any other index falls back to the entries for 0. Each case then saves the matching guide
	 * drawable, which replaces imageFilePath.
	 */
	private void getCardInfo(ArrayList<OcrResult> results, int imageNum){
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
	 * Decodes the drawable and writes it as a quality-100 JPEG named by Tool.nowTime() into the
	 * photo directory, then records that path in imageFilePath. If the directory is null or
	 * writing throws, imageFilePath keeps its previous value.
	 */
	private void saveBitmap(int resid){
    	File dir = Common.getPhotoDir();
    	if(dir != null){
    		String file_name = Tool.nowTime() + ".jpg";
    		File myFile = new File(dir, file_name);
    		try {
    			FileOutputStream out = new FileOutputStream(myFile.getAbsolutePath());
    			Bitmap bm = BitmapFactory.decodeResource(getResources(), resid);
    			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
    			out.close();
    			bm.recycle();
    			imageFilePath = myFile.getAbsolutePath();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every pending message stops a delayed success or failure from opening another
		// screen after this activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		LocalOCR.stopOCR();
	}
}
