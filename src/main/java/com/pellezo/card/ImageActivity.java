/*
 * Runs the card photo capture flow. Depending on how it was started, it either shows a three-page
 * tourist shooting guide or hands off at once to a camera, then turns the returned photo into a
 * launch of CardLocalOcrActivity or a plain result for its caller. onCreate picks the branch from
 * the "from" extra, the MODE extra and the stored card count. startCamera and startFailReCamera
 * choose between the inherited startGetPic path (request SYSTEM_CAMERA) and CameraActivity
 * (CUSTOMER_CAMERA). onActivityResult unpacks the "data_out" Uri and "angle" extras and forwards
 * them to onGetPictureEnd, which routes the File onward and sets TAKE_PHONE_SUCCESS, while an
 * EventBus string can close the guide screen from elsewhere.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.LoginModeChangedListener;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.generateSecretary;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageActivity extends PictureActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public final static String TOP_GROUP_ID = "group_id";
	public final static String CARD_TYPE = "cardType";
	public final static String OCR_RESULT = "ocrresult";
	public final static String PHOTO_LOCAL_PATH = "localpath";
	public final static String FROM_CARD_DETAIL = "from_card_detail";
	public static final String TOURIST_GUIDE_NUM = "guidenum";
	public static final int QRCODE_SUCCESS = 1010;
	public static final int BATCH_SUCCESS = 1011;
	public static final String MODE_PARAM = "MODE";
	public static final String FAIL_TO_RESHOOT = "fail_reshoot";
	public static final String IS_FAIL_SHOOT = "is_fail_shoot";


	/**
	 * Values for the MODE extra; only MODE_NO_CARD can lead to the guide screen, and a missing
	 * extra counts as MODE_HAVE_CARD.
	 */
	public static final int MODE_HAVE_CARD = 0;
	public static final int MODE_NO_CARD = 1;
	
	/**
	 * Key for per-user preferences; it is read again in onGetPictureEnd, so the "batchcamera"
	 * lookup uses the value stored at that moment.
	 */
	private String userID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag and the no-title feature are set before any setContentView call,
		// because requestWindowFeature throws once content has been added; this matters in the
		// guide branch.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		userID = PreferenceWrapper.get("userID", "0");
		int mode = getIntent().getIntExtra(MODE_PARAM,MODE_HAVE_CARD);
		// Card-detail launches skip the guide and go straight to the camera, and the
		// savedInstanceState check keeps a recreated activity from opening a second camera.
		if (FROM_CARD_DETAIL.equals(getFrom())) {
			if (savedInstanceState == null) {
				startCamera();
			}
		}else if(mode == MODE_NO_CARD && Cards.returnCardCount(this, PreferenceWrapper.get("userID", "0")) < 2){
			
			// Reached only for MODE_NO_CARD with fewer than two stored cards (0 or 1) for the
			// current user; for example, a count of 2 skips the guide and falls through to the
			// camera branch.
			setContentView(R.layout.tourist_shoot_guide);
			// Registered only in this branch, so only the guide screen receives the
			// "close_image_activity" message.
			EventBus.getDefault().register(this);
			ivCursor = (ImageView) findViewById(R.id.tourist_shoot_cursor);
			pager = (ViewPager) findViewById(R.id.tourist_shoot_pager);
			views = getViews();
			// The adapter hands out the prebuilt views from getViews, adding each page on
			// instantiate and removing it on destroy; isViewFromObject works because the page View
			// itself is the key object.
			pager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return views.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View page = views.get(position);
					container.addView(page);
					return page;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
			// Page changes drive onPageSelected, which swaps the cursor image.
			pager.setOnPageChangeListener(this);
			
			Button trouist_shoot_guide_button_cancel = (Button) findViewById(R.id.tourist_shoot_guide_cancelButton);
			View trouist_shoot_guide_button_shoot = findViewById(R.id.tourist_shoot_guide_shoot);
			trouist_shoot_guide_button_cancel.setOnClickListener(this);
			trouist_shoot_guide_button_shoot.setOnClickListener(this);
			// Records a behaviour action when the guide is shown; onClick records another when the
			// shoot button is pressed.
			Behaviour.addAction("9007", this);
			
		} else {
			// FAIL_TO_RESHOOT routes to startFailReCamera, any other value or none to startCamera,
			// and a restored instance launches nothing.
			fromsign = getIntent().getStringExtra("from");
			if (savedInstanceState == null) {
				if (!TextUtils.isEmpty(fromsign)) {
					if (fromsign.equals(FAIL_TO_RESHOOT)) {
						startFailReCamera();
						return;
					}
				}
				startCamera();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 接收拍照返回结果
	 */
	@Override
	public void onGetPictureEnd(int requestCode, Object data) {
		
		// Routes a returned photo by request code: CUSTOMER_CAMERA comes from CameraActivity,
		// SYSTEM_CAMERA from the startGetPic path, and null data for CUSTOMER_CAMERA just finishes
		// the activity.
		userID = PreferenceWrapper.get("userID", "0");
		switch (requestCode) {
		case CUSTOMER_CAMERA:
			if (data == null) {
				finish();
				DebugLog.loge("ImageActivity", "NULL");
				return;
			}
			
			try {
				DebugLog.loge("ImageActivityll", userID);
				// The photo goes to local OCR only when started from card detail or when the
				// per-user "batchcamera" setting is not "1"; with the default "1" the caller gets
				// TAKE_PHONE_SUCCESS and nothing else. The angle read in onActivityResult travels
				// with it.
				if(FROM_CARD_DETAIL.equals(getFrom()) || !PreferenceWrapper.get(userID, "batchcamera", "1").equals("1")){
					imageFile = (File) data;
					Intent intent = new Intent(this, CardLocalOcrActivity.class);
					intent.putExtra("from", getFrom());
					intent.putExtra("class", getIntentString("class"));
					intent.putExtra(TOP_GROUP_ID, getGroupId());
					intent.putExtra(CARD_TYPE, "0");
					intent.putExtra(PHOTO_LOCAL_PATH, imageFile.getAbsolutePath());
					intent.putExtra("angle", angle);
					startActivity(intent);
					setResult(TAKE_PHONE_SUCCESS);
					finish();
				}else{
					setResult(TAKE_PHONE_SUCCESS);
					finish();
				}
				
				// finish() only schedules teardown, so this still runs; for any launch not from
				// card detail, the main screen switches to its home tab and is told to refresh its
				// GUI. getFrom never returns null, so this equals call cannot throw.
				if(!getFrom().equals(FROM_CARD_DETAIL)) {
					NavigatTabActivity.changeTab("home");
					EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SYSTEM_CAMERA:
			try {
				if (data != null) {
					// Unlike the CUSTOMER_CAMERA path, this sends every returned photo to OCR
					// without the angle and without checking batch mode, then broadcasts the
					// reshoot-success action across the app.
					imageFile = (File) data;
					Intent intent = new Intent(this,CardLocalOcrActivity.class);
					intent.putExtra(CARD_TYPE, "0");
					intent.putExtra(PHOTO_LOCAL_PATH, imageFile.getAbsolutePath());
					intent.putExtra("from", getFrom());
					intent.putExtra("class", getIntentString("class"));
					intent.putExtra(TOP_GROUP_ID, getGroupId());
					setResult(TAKE_PHONE_SUCCESS);
					finish();
					startActivity(intent);
					
					Intent i = new Intent("com.pellezo.card.action.reshootsucess");
					JwApplication.mContext.sendBroadcast(i);

				} else {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void startCamera() {
		// Nothing is launched when Common.getPhotoFile returns null, and the activity is not
		// finished here. With "customer_camera" set to "1" and "loginMode" other than "5", the
		// photo comes through startGetPic under SYSTEM_CAMERA. Otherwise CameraActivity is started
		// for a CUSTOMER_CAMERA result and carries the caller's from, class, islocal, group and
		// status extras.
		imageFile = Common.getPhotoFile(this);
		if (imageFile != null) {
			if (PreferenceWrapper.get("customer_camera", "0").equals("1") && !PreferenceWrapper.get("loginMode", "0").equals("5")) {
				startGetPic(imageFile, SYSTEM_CAMERA, GET_CARD_IMAGE, 2, 1024, 1024);
			} else {
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("from", getFrom());
				intent.putExtra("class", getIntentString("class"));
				intent.putExtra("islocal", getIntent().getBooleanExtra("islocal", false));
				intent.putExtra(TOP_GROUP_ID, getGroupId());
				intent.putExtra("status", getIntentInt("status"));
				startActivityForResult(intent, CUSTOMER_CAMERA);
			}
		}
	}
	
	/**
	 * Uses the same camera choice as startCamera, but CameraActivity is started in batch mode with
	 * IS_FAIL_SHOOT set and not for a result. This activity finishes at once, so no result returns
	 * here, and no group id is passed.
	 */
	private void startFailReCamera(){
		imageFile = Common.getPhotoFile(this);
		if (imageFile != null) {
			if (PreferenceWrapper.get("customer_camera", "0").equals("1") && !PreferenceWrapper.get("loginMode", "0").equals("5")) {
				startGetPic(imageFile, SYSTEM_CAMERA, GET_CARD_IMAGE, 2,
						1024, 1024);
			} else {
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("from", "camera_batch_mode");
				intent.putExtra(IS_FAIL_SHOOT, true);
				intent.putExtra("islocal", getIntent().getBooleanExtra("islocal", false));
				intent.putExtra("status", getIntentInt("status"));
				intent.putExtra("class", getIntentString("class"));
				startActivity(intent);
				finish();
			}
		}
	}
	
	public ImageActivity() {

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public String fromsign = null;

	/**
	 * Starts as the target from Common.getPhotoFile and is replaced by the File the camera
	 * returns.
	 */
	private File imageFile;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TOURIST_SHOOT_GUIDE_RETURN ends the activity whatever the result code.
		if(requestCode == TOURIST_SHOOT_GUIDE_RETURN){
			finish();
			return;
		}
		else if (requestCode == SYSTEM_CAMERA) {
			// For SYSTEM_CAMERA the photo Uri comes from the "data_out" extra, and any exception
			// while reading it, such as a missing extra, finishes the activity. Any result other
			// than RESULT_OK is passed on as null.
			try {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getParcelableExtra("data_out");
					File imgFile = new File(uri.getPath());
					onGetPictureEnd(SYSTEM_CAMERA, imgFile);
				} else {
					onGetPictureEnd(SYSTEM_CAMERA, null);
					DebugLog.loge("ImageActivity", "null");
				}
			} catch (Exception e) {
				finish();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Example: CameraActivity returns RESULT_OK with "data_out" pointing at a JPEG and
			// "angle" 90, so angle becomes 90 and onGetPictureEnd(CUSTOMER_CAMERA, file) routes
			// it; without an "angle" extra the field falls back to 60.
			if (data != null) {
				Uri uri = data.getParcelableExtra("data_out");
				File imgFile = new File(uri.getPath());
				angle = data.getFloatExtra("angle", 60);
				onGetPictureEnd(requestCode, imgFile);
			} else {
				onGetPictureEnd(requestCode, null);
			}
		} else if (resultCode == QRCODE_SUCCESS) {
			setResult(TAKE_PHONE_SUCCESS);
			finish();
		} else if(resultCode == BATCH_SUCCESS){
			setResult(TAKE_PHONE_SUCCESS);
			finish();
		} else {
			// Other result codes reach onGetPictureEnd with null; for CUSTOMER_CAMERA that
			// finishes the activity, while unknown request codes hit the default case and leave it
			// open.
			onGetPictureEnd(requestCode, null);
		}
	}

	/**
	 * Launches as if from card detail, so onCreate starts the camera at once and the caller gets a
	 * result under GET_CARD_IMAGE.
	 */
	public static void open(Activity activity) {
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putExtra("from", ImageActivity.FROM_CARD_DETAIL);
		intent.putExtra("class", activity.getClass().getName());
		activity.startActivityForResult(intent, GET_CARD_IMAGE);
	}
	
	/**
	 * Same as open but with status STATUS_ONLY_CHOOSE_IMAGE, which startCamera passes on to
	 * CameraActivity.
	 */
	public static void openOnlyChooseImage(Activity activity) {
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putExtra("from", ImageActivity.FROM_CARD_DETAIL);
		intent.putExtra("class", activity.getClass().getName());
		intent.putExtra("status", STATUS_ONLY_CHOOSE_IMAGE);
		activity.startActivityForResult(intent, GET_CARD_IMAGE);
	}

	/**
	 * Started without a result; the group id reaches the camera and OCR intents through
	 * getGroupId.
	 */
	public static void open(Activity activity, String groupID) {
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putExtra("from", "mycrad");
		intent.putExtra("islocal", true);
		intent.putExtra(TOP_GROUP_ID, groupID);
		activity.startActivity(intent);
	}

	/**
	 * With no extras, mode defaults to MODE_HAVE_CARD and from is empty, so onCreate goes straight
	 * to startCamera.
	 */
	public static void reOpen(Activity activity) {
		Intent intent = new Intent(activity, ImageActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Needs mounted external storage, and otherwise only a toast is shown. The top group id is
	 * attached when MainActivity.MAIN_ACTIVITY is set, and a Umeng analytics event is logged for
	 * each launch.
	 */
	public static void openMain(Activity activity) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(activity, ImageActivity.class);
			if(MainActivity.MAIN_ACTIVITY != null)
				intent.putExtra(TOP_GROUP_ID, MainActivity.MAIN_ACTIVITY.getTopGroupID());
			activity.startActivity(intent);
			MobclickAgent.onEvent(activity, UmengKey.FILM_BUSINESS_CARD);
		} else {
			ToastUtil.showNormalMessage( R.string.nosdcard);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Builds the three guide pages in order; onPageSelected and the pager index sent from onClick
	 * depend on this order, index 0 to 2.
	 */
	private ArrayList<View> getViews() {
		ArrayList<View> views = new ArrayList<View>();
		
		ImageView img1 = new ImageView(this);
		img1.setImageResource(R.drawable.tourist_shoot_guide_p01);
		img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img1.setTag("p01");
		views.add(img1);
		
		ImageView img2 = new ImageView(this);
		img2.setImageResource(R.drawable.tourist_shoot_guide_p02);
		img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img2.setTag("p02");
		views.add(img2);
		
		ImageView img3 = new ImageView(this);
		img3.setImageResource(R.drawable.tourist_shoot_guide_p03);
		img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img3.setTag("p03");
		views.add(img3);		
		return views;
	}

	@Override
	public void onPageSelected(int index) {
		// Indices outside 0 to 2 leave the cursor image unchanged, and the null checks cover calls
		// made before the guide layout was inflated.
		switch (index) {
		case 0:
			if (ivCursor != null) {
				ivCursor.setImageResource(R.drawable.shoot_guide1);
			}
			break;
		case 1:
			if (ivCursor != null) {
				ivCursor.setImageResource(R.drawable.shoot_guide2);
			}
			break;
		case 2:
			if (ivCursor != null) {
				ivCursor.setImageResource(R.drawable.shoot_guide3);
			}
			break;
		default:
			break;
		}
	}

	private ViewPager pager;
	private ArrayList<View> views;
	private ImageView ivCursor;
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		// The current page index (0 to 2) goes to OCR as TOURIST_GUIDE_NUM; this activity stays
		// open until a "close_image_activity" event or the cancel button ends it.
		case R.id.tourist_shoot_guide_shoot:
			intent = new Intent(this,CardLocalOcrActivity.class);
			intent.putExtra(CARD_TYPE, "0");
			intent.putExtra(TOURIST_GUIDE_NUM, pager.getCurrentItem());
			intent.putExtra("from", "from_shoot_guide");
			startActivity(intent);
			Behaviour.addAction("9006", this);
			break;
		case R.id.tourist_shoot_guide_cancelButton:
			finish();
			break;
		}
		
	}
	
	/**
	 * Called by EventBus on the main thread for String events; any other string is ignored.
	 */
	public void onEventMainThread(String param) {
		if ("close_image_activity".equals(param)) {
			finish();
		}
	}
	
	/**
	 * Writes bm as a quality-100 JPEG, creating missing parent directories first; an existing file
	 * at savePath is left untouched, and null arguments do nothing.
	 */
	private void saveBitmapJPEG(Bitmap bm,String savePath) {
		if(bm == null || savePath == null)
			return;
		File f = new File(savePath);
		if(!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		if(!f.exists()) {
	        try
	        {
	        	
	        	f.createNewFile();
	            FileOutputStream out = new FileOutputStream(f);      
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);              
	        }
	        catch (FileNotFoundException e)
	        {
	            e.printStackTrace();                     
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();                     
	        } 
		}
	}
	
	/**
	 * Maps a null or empty "from" extra to "", so callers can call equals on the result.
	 */
	private String getFrom(){
		String from = getIntentString("from");
		if(StringUtil.isEmpty(from)){
			from = "";
		}
		return from;
	}
	
	private String getGroupId(){
		String groupID = getIntentString(TOP_GROUP_ID);
		groupID = StringUtil.getString(groupID);
		return groupID;
	}
	
	/**
	 * Rotation angle passed on to OCR; it is 60 until onActivityResult reads one from the camera
	 * result.
	 */
	private float angle = 60;
	
	private static final int SYSTEM_CAMERA = 1001;
	private static final int CUSTOMER_CAMERA = 1002;
	private static final int CUSTOMER_CAMERA_NEXT = 1003;
	/**
	 * Result code handed back to callers after a successful capture or a passed-on success.
	 */
	private static final int TAKE_PHONE_SUCCESS = 3;
	public static final int GET_CARD_IMAGE = 1000;
	public static final int STATUS_ONLY_CHOOSE_IMAGE = 1;
	private static final int TOURIST_SHOOT_GUIDE_RETURN = 1021;
	public static final String LOCAL_OCR = "localocr";
	
	/**
	 * Background thread that inserts a generated secretary message, marks TRAIL_SECRETARY_SWAP as
	 * done in the current user's preferences, posts "remove_req_messages" and registers a new
	 * LoginModeChangedListener on each run. It overwrites the outer userID field, falling back to
	 * "000000000".
	 */
	public class AddSecretarySwapMessage extends Thread {

		public void run() {
			userID = PreferenceWrapper.get("userID", "000000000");
			Context appContext = JwApplication.getAppContext();
			JwMessage secretaryMessage = generateSecretary.getSecretaryMessage(appContext);
			JwMessages.insertMessage(appContext, secretaryMessage);
			PreferenceWrapper.put(userID, "TRAIL_SECRETARY_SWAP", true);
			PreferenceWrapper.commit();
			EventBus.getDefault().post("remove_req_messages");

			PreferenceWrapper.registerOnSharedPreferenceChangeListener(new LoginModeChangedListener());
		}
	};
}
