/*
 * Captures a photo of the user's own card and hands it to local OCR. onCreate starts the capture
 * at once, through either PictureActivity's startGetPic or CameraActivity. Both paths end in
 * onGetPictureEnd. On success it opens CardLocalOcrActivity, broadcasts the reshoot-success
 * action, returns result 4 and closes.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.picture.PictureActivity;

import java.io.File;

public class MyCardImageActivity extends PictureActivity {
	private File mFile;
	private static final int PHOTO_TAKE_PHOTO = 1;
	public static String FRONT_SIDE_PATH = "front_side_path";
	private int count = 0;
	/**
	 * Rotation passed to the OCR screen; CameraActivity may replace it, and 60 is the default when
	 * it sends none.
	 */
	public float angle=60.0f;
	private boolean isHasotherSide = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		takePicture(this);
	}

	 /**
	  * 跳转到拍照界面
	  * @param context mycard image activity's context
	  */
	private void takePicture(Context context) {
		// A "customer_camera" preference of "1" uses the picture helper with a file from
		// getPhotoFile. Any other value, including the default "0", opens CameraActivity and
		// carries the reshoot flag through.
		if (PreferenceWrapper.get("customer_camera", "0").equals("1")) {
			mFile = getPhotoFile(context);
			if (mFile != null) {
				startGetPic(mFile, PHOTO_TAKE_PHOTO, 1000, 2, 1024, 1024);
			}
		} else {
			Intent intent = new Intent(MyCardImageActivity.this, CameraActivity.class);
			intent.putExtra("from", "mycrad");
			intent.putExtra("reshoot", getIntent().getBooleanExtra("reshoot", false));
			startActivityForResult(intent, PHOTO_TAKE_PHOTO);
		}

	}

	@Override
	public void onGetPictureEnd(int requestCode, Object data) {
		// With no picture and count at 0, the screen closes because there is nothing to show.
		if (data == null) {
			if (count == 0) {
				finish();
			}
		} else {
			switch (requestCode) {
			case PHOTO_TAKE_PHOTO:
				try {
					mFile = (File) data;
					
					Intent intent = new Intent(MyCardImageActivity.this, CardLocalOcrActivity.class);
					intent.putExtra("cardType", "1");
					intent.putExtra("angle", angle);
					intent.putExtra("localpath", mFile.getAbsolutePath());
					startActivity(intent);
					Intent reshootsucess = new Intent("com.pellezo.card.action.reshootsucess");					
					JwApplication.mContext.sendBroadcast(reshootsucess);
					setResult(4);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean _return = false;  
	    switch (keyCode) {  
	          
	        case KeyEvent.KEYCODE_BACK:
	        	// Back returns the same result code 4 as a successful capture before closing.
	        	setResult(4);
	            finish();
	            _return = true;  
	            break;  
	                      
	        default:  
	            _return = super.onKeyDown(keyCode, event);  
	            break;  
	    }  
	      
	    return _return;  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PHOTO_TAKE_PHOTO:	
				if (resultCode == RESULT_OK) {
					// CameraActivity returns the image as a Uri under "data_out", and its path
					// becomes the File passed on. Request code 1 matches PHOTO_TAKE_PHOTO, so
					// onGetPictureEnd takes the capture branch.
					Uri pictureUri = data.getParcelableExtra("data_out");
					angle = data.getFloatExtra("angle", 60.0f);
					File file = new File(pictureUri.getPath());
					onGetPictureEnd(1, file);
				} else {
					onGetPictureEnd(1, null);
				}
				break;
			default:
				break;
			
		}


	}
}
