/*
 * Screen shown after a failed card recognition, displaying the image from the "path" extra and
 * offering retake, upload of the raw image, cancel, shooting tips or manual entry. cardType "1"
 * means the user's own card: upload is hidden, retake goes to MyCardImageActivity and manual entry
 * edits the own card. Other types retake through takePicture, and the photo, from either capture
 * route, reaches onGetPictureEnd, which starts CardLocalOcrActivity with the angle and closes this
 * screen. IS_FINISH is a public static flag; set true while this screen is in the background, it
 * closes the screen on its next resume.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.ui.util.ShootTipsActivity;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;

import java.io.File;

public class LocalOcrFailActivity extends PictureActivity {
	/**
	 * Same value as the literal 1015 case in onActivityResult.
	 */
	private static final int EDIT_MY_CARD = 1015;

	private Context context = this;
	public String userID;

	private static final int RETURN_SUCCESS = 3;
	private static final int PHOTO_TAKE_PHOTO = 4;

	private ImageView imageView;
	private String cardType;

	/**
	 * Replaced by the "angle" float returned from CameraActivity and forwarded to
	 * CardLocalOcrActivity.
	 */
	public float angle = 60;//默认60度

	private String path;
	private Bitmap bmp;

	/**
	 * Used both as the CameraActivity request code and as the id given to startGetPic, so both
	 * capture routes end in the same onGetPictureEnd case.
	 */
	private static final int TAKE_PHOTO_SUCCESS = 1004;
	
	public static boolean IS_FINISH = false;
	private File mFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ocrfail);
		
		MobclickAgent.onEvent(this, "IDENTIFICATION_MANEUVER_FAILURE");
		userID = PreferenceWrapper.get("userID", "0");
		imageView = (ImageView) findViewById(R.id.checkImageView);

		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line would throw.
		bundle = intent.getExtras();
		path = bundle.getString("path");
		cardType = bundle.getString("cardType");
		// A missing type is treated as someone else's card ("0").
		if (cardType == null) {
			cardType = "0";
		}

		try {
			bmp = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(bmp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Behaviour.addAction("1013", this);
		
		if("1".equals(cardType)){
			findViewById(R.id.upload_image).setVisibility(View.GONE);
		}
		// Cleared on each creation so a flag left true by an earlier instance does not close this
		// one on its first resume.
		IS_FINISH = false;

	}
	@Override
	protected void onResume() {
		super.onResume();
		if(IS_FINISH){
			finish();
		}
	}
	@Override
	public void onGetPictureEnd(int id, Object object) {
		// A null object means the capture was cancelled, so nothing happens and the screen stays
		// open.
		if (object != null) {
			switch (id) {
			case TAKE_PHOTO_SUCCESS:
					try {
						mFile = (File) object;
						Intent intent = new Intent(this, CardLocalOcrActivity.class);
						// The retaken photo is always sent as type "0", whatever cardType this
						// screen had.
						intent.putExtra("cardType", "0");
						intent.putExtra("angle", angle);

						intent.putExtra("localpath", mFile.getAbsolutePath());
						intent.putExtra("group_id", getIntentString("group_id"));
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
			}
		}
	}
	  
	  private void takePicture(Context context){
			// With "customer_camera" set to "1", capture goes through PictureActivity's
			// startGetPic; otherwise CameraActivity is launched and its result comes back in
			// onActivityResult case 1004.
			if (PreferenceWrapper.get("customer_camera", "0").equals("1")) {
				mFile = getPhotoFile(context);
				// If no photo file can be created, the tap silently does nothing.
				if (mFile != null) {
					startGetPic(mFile, TAKE_PHOTO_SUCCESS, 1000, 2, 1024, 1024);
				}
			} else {
				Intent intent = new Intent(context, CameraActivity.class);
				intent.putExtra("from", "mycrad");
				intent.putExtra("islocal", true);//本地名片
				intent.putExtra("group_id", getIntentString("group_id"));
				startActivityForResult(intent, TAKE_PHOTO_SUCCESS);

			}
	  }
	  
	// 销毁Bitmap
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}

	@Override
	public void onClick(View v) {

		// 拍照
		if (v.getId() == R.id.checkimage_re) {
			// Both analytics events are sent before the storage check, so they count taps even
			// when no card is mounted.
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.SINGLERECOGNITION_SHOOT);
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_REPHOTOGRAPH);
			// 如果没有SD存储卡
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ToastUtil.showMessage(this,
						getString(R.string.nosdcard));
				return;
			} else {
				// Own cards are retaken in MyCardImageActivity, whose result is handled by the
				// PHOTO_TAKE_PHOTO case.
				if (cardType.equals("1")) {
					Intent intent = new Intent(this, MyCardImageActivity.class);
					startActivityForResult(intent, PHOTO_TAKE_PHOTO);

				} else {
					takePicture(this);
				}

			}
		}

		// 上传名片
		if (v.getId() == R.id.upload_image && path != null) {
			
			// The image is stored only if the file still exists, but the home tab is opened either
			// way.
			File file = new File(path);
			if (file.exists()) {
				createInsert(path);
			}
			NavigatTabActivity.changeTab("home");
			NavigatTabActivity.open(this);
		}

		// 取消
		if (v.getId() == R.id.checkimage_cancel) {
			this.finish();
		}
		
		// 拍摄引导
		if (v.getId() == R.id.iv_take_lead) {
			Intent intent = new Intent(this, ShootTipsActivity.class);
			intent.putExtra("from", "check");
			startActivity(intent);
			Behaviour.addAction("1014", this);
		}

		// 手动录入
		if (v.getId() == R.id.bt_manual_input) {
			if ("1".equals(cardType)) { // 识别自己的名片
				Card card = JwApplication.getMyCard();
				// Without a stored own card the tap does nothing.
				if (card != null) {
					EditCardActivity.open(this,JwApplication.getMyCard().cardID, true);
				}
			} else { // 识别别人的名片
					
					Intent intent=new Intent(context,EditNewCardActivity.class);
					Card myCard = JwApplication.getMyCard();
					if (myCard != null) {
						intent.putExtra("userId", myCard.userID);
					}
					// The current time in milliseconds serves as the id for the new card.
					intent.putExtra("cardId", System.currentTimeMillis());
					intent.putExtra("group_id", getIntentString("group_id"));
					intent.putExtra("path", path);//本地路径
					intent.putExtra("type", 2);
					intent.putExtra("from", "localfail");
					// Request code 22 closes this screen on any result, saved or cancelled.
					startActivityForResult(intent,22);
				
			}
		}

	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1004:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the camera is expected to return data with a "data_out" URI; its
				// path becomes the image file.
				Uri outPutUri = data.getParcelableExtra("data_out");
				File imgFile = new File(outPutUri.getPath());
				angle = data.getFloatExtra("angle", 60);
				onGetPictureEnd(1004, imgFile);

			} else {

				onGetPictureEnd(1004, null);
			}
			break;
		case 1015:// 编辑名片
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case RETURN_SUCCESS:
			break;
		
		case 22:
			finish();
			break;
			
		case PHOTO_TAKE_PHOTO:
			// Closes only when MyCardImageActivity answers with result code 4 rather than
			// RESULT_OK.
			if (resultCode == PHOTO_TAKE_PHOTO) {

				try {
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		
		}
	}
	
	private void createInsert(String path) {
		// The "group_id" extra is read as JSON, and its "id" and "name" fields name the group the
		// image is filed under.
		JSON json = new JSON(getIntentString("group_id"));
		CardController manager = new CardController(this);
		manager.insertImage(path, json.getString("id"), json.getString("name"));
		finish();
	}
}
