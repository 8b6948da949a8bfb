/*
 * Lets the user pick photos from the device gallery and passes them on. On create, a worker thread
 * queries the media store for JPEG and PNG entries and records every path. It groups the paths by
 * parent folder, counts each folder's images and picks the folder with the most images. A handler
 * message then fills the grid on the main thread and builds the folder chooser. onOkSelectPhoto
 * reads the static MyAdapter.mSelectedImage and either returns the paths to the caller, opens
 * local OCR for one photo, or stores every photo as a database record; the intent extras set by
 * the open methods steer which path it takes.
 */
package com.pellezo.card.multipic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PicChooseActivity extends Activity implements ImageFolderChooser.OnImageDirSelected{
	
	private MyAdapter mAdapter;

	/**
	 * 区分图片浏览界面从哪个界面进入的
	 */
	public static final int PIC_CHOOSE_LOCAL = 0;

	/**
	 * These type codes are also the request code passed to startActivityForResult; isAddImage
	 * applies the nine-photo cap to all four codes but not to the -1 default.
	 */
	public static final int PIC_CHOOSE_QR = 1;

	public static final int PIC_CHOOSE_BACK = 2;

	public static final int PIC_CHOOSE_CLOUD = 4;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Largest per-folder count seen during the scan; a folder replaces mImgDir only when its count
	 * is strictly greater.
	 */
	private int mPicsSize;
	

	private GridView mGirdView;

	private List<GalleryImage> mImgs;
	

	private RelativeLayout mBottomLy;
	private TextView mChooseDir;
	private TextView mImageCount;

	/**
	 * Folder whose files the grid lists: the largest folder after the scan, or the one picked
	 * later; it stays null when the media store gave no usable path.
	 */
	private File mImgDir;
	
	/**
	 * Folders already counted, so each folder is listed and counted once; set to null after the
	 * scan.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

	/**
	 * Sum of per-folder counts taken by listing files by extension, so it can differ from the
	 * number of media store entries in mAllPathList.
	 */
	private int totalCount = 0;
	/**
	 * 目录列表
	 */
	private ListView mListView;

	private ImageFolderChooser mFolderChooser;
	
	/**
	 * Every media store path in DATE_MODIFIED ascending order; the worker thread fills it and the
	 * main thread reads it after message 272.
	 */
	private List<String> mAllPathList = new ArrayList<String>();;
	

	/**
	 * 右上角按钮
	 */
	private Button mConfirmView;

	/**
	 * 遮罩层
	 */
	private View mListBg;

	/**
	 * Receives the scan outcome on the main thread: 272 means the scan finished, 1 means the media
	 * store query returned no cursor.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
			    // The chooser is built even when data2View returns early because mImgDir is null.
			    data2View();
                initImageFolderChooser();
				mProgressDialog.dismiss();
				break;
			case 1:
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.no_suitable_pics));
				mProgressDialog.dismiss();
				// With no cursor there is nothing to show, so the screen closes after the toast.
				finish();
				break;
			}
		}

	};
	/**
	 * The first call shows every media store path through MyAllPicAdapter with the media store
	 * count; any later call lists the current folder into mImgs, newest first, and shows it
	 * through MyAdapter with totalCount.
	 */
	private void data2View() {
		if(mImgDir == null){
			ToastUtil.showMessage(getApplicationContext(), getString(R.string.noanypics));
			return;
		}
		
		if (mIsFirst) {
			if(mImgs != null){
				mImgs.clear();
			}else{
				mImgs = new ArrayList<GalleryImage>();
			}
			// On the first call mImgs is empty, so this sort does nothing and the all-photos grid
			// keeps the media store order.
			doCompare();
			MyAllPicAdapter myAllPicAdapter = new MyAllPicAdapter(getApplicationContext(), mAllPathList, R.layout.grid_item, this);
			myAllPicAdapter.setSelectOnePhoto(getSelectOnePhoto());
			myAllPicAdapter.setOnSelectPhotoListener(new MyAllPicAdapter.OnSelectPhotoListener() {

				@Override
				public void onSelectPhoto() {
					onOkSelectPhoto();
				}
			});
			mGirdView.setAdapter(myAllPicAdapter);
			mImageCount.setText(mAllPathList.size() + getString(R.string.zhang));
		}
		else{
			mAllPathList.clear();
			mAllPathList = null;
			// Unlike selected(), this listing uses no extension filter, so every entry in the
			// folder goes into the grid.
			String[] imagePathArray = mImgDir.list();
			if(mImgs != null){
				mImgs.clear();
			}else{
				mImgs = new ArrayList<GalleryImage>();
			}
			for (String imageName : imagePathArray) {
				long lastModified = new File(mImgDir.getAbsolutePath() + "/" + imageName).lastModified();
				GalleryImage mImage = new GalleryImage();
				mImage.setFileName(imageName);
				mImage.setLastModifiedTime(lastModified);
				mImgs.add(mImage);
			}
			doCompare();
			mAdapter = new MyAdapter(getApplicationContext(), mImgs, R.layout.grid_item,mImgDir.getAbsolutePath(),this);
			mAdapter.setSelectOnePhoto(getSelectOnePhoto());
			mAdapter.setOnSelectPhotoListener(new MyAdapter.OnSelectPhotoListener() {
				@Override
				public void onSelectPhoto() {
					onOkSelectPhoto();

				}
			});

			mGirdView.setAdapter(mAdapter);
			mImageCount.setText(totalCount + getString(R.string.zhang));
		}
		// From here on every call takes the folder branch.
		mIsFirst = false;
		
	}

	private boolean mIsFirst = true;;
	
	/**
	 * Sorts mImgs newest first by re-reading each file's time through getLastModified, not the
	 * stored time; files modified at 100 and 200 come out as 200, 100. It needs mImgDir set, since
	 * names are resolved against it.
	 */
	private void doCompare() {
		Collections.sort(mImgs, new Comparator<GalleryImage>() {
			public int compare(GalleryImage mFirstImage,
					GalleryImage mSecondImage) {
				int ret = 0;
				if (getLastModified(mSecondImage) > getLastModified(mFirstImage)) {
					ret = 1;
				} else if (getLastModified(mSecondImage) < getLastModified(mFirstImage)) {
					ret = -1;
				} else if (getLastModified(mSecondImage) == getLastModified(mFirstImage)) {
					ret = 0;
				}
				return ret;
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// The views must exist before getImages, because the handler uses the grid and count views
		// once the scan ends.
		initView();
		getImages();
		initEvent();
		
	}
	
	private void getImages(){
		// Without mounted storage there is no dialog, scan or handler message, so the chooser
		// stays null and the bottom bar click does nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showMessage(getApplicationContext(), getString(R.string.nosdcard));
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loaddataing));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PicChooseActivity.this.getContentResolver();
				
				// Only JPEG and PNG MIME types, oldest first; a null projection returns all
				// columns, including DATA.
				Cursor mCursor = mContentResolver.query(
						mImageUri,
						null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				if(mCursor == null ){
					mHandler.sendEmptyMessage(1);
					return;
				}
				
				String firstImage = null;

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if(path != null){
						mAllPathList.add(path);

						if (firstImage == null)
							firstImage = path;
						File parentFile = new File(path).getParentFile();
						if (parentFile != null) {
							String dirPath = parentFile.getAbsolutePath();
							ImageFolder imageFloder = null;
							
							// Only the first path in a folder creates its ImageFolder, and that
							// path becomes the cover; later paths in the same folder skip the
							// counting below.
							if (mDirPaths.contains(dirPath)) {
								continue;
							} else {
								mDirPaths.add(dirPath);
								imageFloder = new ImageFolder();
								imageFloder.setDir(dirPath);
								imageFloder.setFirstImagePath(path);
							}
							int picSize = 0;
							if (parentFile != null) {
							    // Counts names ending in .jpg, .jpeg or .png in any case, so the
							    // count reflects the disk rather than the media store; a folder
							    // that cannot be listed counts 0.
							    FilenameFilter filter = new FilenameFilter(){

									@Override
									public boolean accept(File dir, String filename) {
										boolean accept = false;
										if(StringUtil.isEmpty(filename)){
											return false;
										}
										filename = filename.toLowerCase();
										if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")) {
											accept = true;
										}
										return accept;
									}
							    };
							    if(filter != null){
									String[] list = parentFile.list(filter);
									if (list != null && list.length > 0) {
										picSize = list.length;
									}
							    }
							}
							totalCount += picSize;
							imageFloder.setCount(picSize);
							mImageFloders.add(imageFloder);
							
							// Strictly greater: with folders of 5, 8 and 8 images, the first
							// 8-image folder becomes mImgDir.
							if(picSize > mPicsSize){
								mPicsSize = picSize;
								mImgDir = parentFile;
								
							}
						}
					}
				}

				mCursor.close();
				
				mDirPaths = null;

				// All fields filled above are read on the main thread only after this message.
				mHandler.sendEmptyMessage(272);

			}
		}).start();
		
	
	}


	private void initView() {
		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		mListView = (ListView) findViewById(R.id.id_list_dir);
		mListBg = findViewById(R.id.list_bg);
	}

	private void initEvent() {
		/**
		 * 为底部的布局设置点击事件，展开或收起目录列表
		 */
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the folder list when hidden and closes it otherwise; does nothing until
				// the scan has built the chooser.
				if(mFolderChooser != null)
				{
					if(mListView!=null&&mListView.getVisibility()!=View.VISIBLE)
					{
						mFolderChooser.stretchChooser();
					}else{
						mFolderChooser.withdrawChooser();
					}
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if(mListView.getVisibility()==View.VISIBLE){
                    mFolderChooser.withdrawChooser();

                }else{
                  try {
                      //返回时要打开的Activity
                      String className = getIntent().getStringExtra("class");
                      // A caller-supplied class name is loaded by reflection and started before
                      // finishing; an unknown name throws before finish, so the screen stays open.
                      if (!StringUtil.isEmpty(className)) {
	                      Class activityClass = null;
						
	                  
							activityClass = Class.forName(className);
						
	                      Intent intent = new Intent(PicChooseActivity.this, activityClass);
	                      startActivity(intent);
                      }
                      finish();
                  } catch (ClassNotFoundException e) {
                      e.printStackTrace();
                  }
                
                }
			}
		});
		
		mListBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFolderChooser.withdrawChooser();
			}
		});
		mConfirmView = (Button) findViewById(R.id.btn_confirm);
		mConfirmView.setOnClickListener(new View.OnClickListener() {
			// Cleared before the call and reset from its result, which is true only for an empty
			// or over-limit selection, so only those cases let the button work again.
			boolean enabled = true;

			@Override
			public void onClick(View v) {
				// Confirm is ignored while the folder list is open.
				if(mListView.getVisibility()!=View.VISIBLE)
				{
					MobclickAgent.onEvent(PicChooseActivity.this, UmengKey.CHOOSEPHOTOS_FINISH);
					if(enabled)
					{
						enabled = false;
					enabled = onOkSelectPhoto();
					}
				}
		}});
		String from = getIntent().getStringExtra("from");
		// The four-argument open sets from to mainActivity, which swaps in the identify label.
		if("mainActivity".equals(from))
		{
			mConfirmView.setText(R.string.tourist_shoot_guide_identify);

		}
		// Read after any relabel; isAddImage appends the count in brackets to this base text.
		mTopRightString = mConfirmView.getText().toString();
		// In single-photo mode the button is hidden and a pick confirms through the adapter
		// listener instead.
		if(getSelectOnePhoto())
		{
			//只能选择一张照片
			mConfirmView.setVisibility(View.GONE);
		}
		
	}
	private String mTopRightString;
	/**
	 * Returns false with a toast when nine images are already selected for any of the four type
	 * codes; type -1 has no cap. Otherwise the label shows the count, plus one when isAdd is true:
	 * base text Done with 3 selected gives Done(4) with isAdd and Done(3) without.
	 */
	public boolean isAddImage(boolean isAdd)
	{
		boolean successResult = true;
		int type = getType();
		if(type == PIC_CHOOSE_BACK ||type == PIC_CHOOSE_QR ||type == PIC_CHOOSE_LOCAL  || type == PIC_CHOOSE_CLOUD)
		{
			if(MyAdapter.mSelectedImage.size()>=9)
			{
				com.yn.framework.remind.ToastUtil.showNormalMessage("选择的图片不可以超过九张");
				successResult = false;
			}
		}
		if(successResult)
		{
			String suffilString = mTopRightString+"("+(MyAdapter.mSelectedImage.size()+(isAdd ? 1:0))+")";
			mConfirmView.setText(suffilString);
		}
		return successResult;
	}
	/**
	 * Returns true only when nothing is selected or a PIC_CHOOSE_LOCAL caller picked more than
	 * nine; every other path returns false after finishing the screen or returning early.
	 */
	private boolean onOkSelectPhoto() {
		if(StringUtil.isEmpty( MyAdapter.mSelectedImage))
		{
			com.yn.framework.remind.ToastUtil.showFailMessage("请选择照片");
		}else{
			MobclickAgent.onEvent(this,"ImportAlbumSuccess");

		int type = getType();
		if(type == PIC_CHOOSE_LOCAL )
		{
			Intent intent = getIntent();
			if(MyAdapter.mSelectedImage.size()>9)
			{
				com.yn.framework.remind.ToastUtil.showNormalMessage("选择的图片不可以超过九张");
			}else{
				// The result carries a copy under photo with code 25, so clearing the shared list
				// in onDestroy leaves it intact.
				ArrayList<String> list = new ArrayList<String>(MyAdapter.mSelectedImage);
				intent.putStringArrayListExtra("photo",	list);
				setResult(25, intent);
				finish();
				return false;
			}
			
		}else {
			//把图片压缩后计入数据库
			if(mGirdView.getAdapter() == null){
				return false;
			}

			if(MyAdapter.mSelectedImage == null || MyAdapter.mSelectedImage.isEmpty())
			{
				return false;
			}
			
			//选择一张图片时，打开本地识别界面
			if(MyAdapter.mSelectedImage.size() == 1 && PreferenceWrapper.get(UserSharePreferences.getId(), "camerasetting", "2").equals("2")){
				try {
					File file = new File(MyAdapter.mSelectedImage.get(0));
					File targetFile =  Common.prepareDICM_Image(this, file,1024, 1024);
					if(targetFile != null){
						Intent intent = new Intent(this, CardLocalOcrActivity.class);
						intent.putExtra("cardType", "0");
						intent.putExtra("localpath", targetFile.getAbsolutePath());
						if(!getSelectOnePhoto()){
							intent.putExtra("from", "nofromcamera");
						}else{
							intent.putExtra("from", "from_card_detail");
						}
						startActivity(intent);
					}else{
						ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
					}
				} catch (Exception e) {
					ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
				}
				
				finish();
				return false;
			}
			// An exception while storing ends the screen without the update event or the success
			// toast.
			try {
				
				createInsert(MyAdapter.mSelectedImage);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
				this.finish();
				return false;
			}
			EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
			
			// First import only: marks takefinish as 1, and in login mode 5 also sets
			// touristimagenum to 1.
			if(PreferenceWrapper.get("takefinish","0").equals("0"))
			{
			    if(PreferenceWrapper.get("loginMode", "0").equals("5")){//游客模式
			    	PreferenceWrapper.put("touristimagenum", "1");
					PreferenceWrapper.commit();
			    }
				PreferenceWrapper.put("takefinish", "1");
				PreferenceWrapper.commit();
			}
			
			Toast.makeText(this, R.string.shot_success, Toast.LENGTH_SHORT).show();
			NavigatTabActivity.open(this);
			this.finish();
			return false;
		}
		}	
		return true;
	}

	/**
	 * Lists the folder's .jpg, .png and .jpeg files in any case, sorts them newest first and swaps
	 * in a new MyAdapter for that folder path. The count label uses the scan-time count of the
	 * folder, not this fresh listing.
	 */
	@Override
	public void selected(ImageFolder folder) {
		// mImgDir must change before doCompare, which resolves file names against it.
		mImgDir = new File(folder.getDir());

		String[] imagePathArray = mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean accept = false;
				if(StringUtil.isEmpty(filename)){
					return false;
				}
				filename = filename.toLowerCase();
				if (filename.endsWith(".jpg")||filename.endsWith(".png") ||filename.endsWith(".jpeg") ) {
					accept = true;
				}

				return accept;
			}
		});
		
		if(mImgs != null){
			mImgs.clear();
		}else{
			mImgs = new ArrayList<GalleryImage>();
		}
		
		for (String imageName : imagePathArray) {
			long lastModified = new File(mImgDir.getAbsolutePath() + "/" + imageName).lastModified();
			GalleryImage mImage = new GalleryImage();
			mImage.setFileName(imageName);
			mImage.setLastModifiedTime(lastModified);
			mImgs.add(mImage);
		}
		doCompare();
		
		mAdapter = new MyAdapter(getApplicationContext(), mImgs,
				R.layout.grid_item, mImgDir.getAbsolutePath(), this);
		mAdapter.setSelectOnePhoto(getSelectOnePhoto());
		mAdapter.setOnSelectPhotoListener(new MyAdapter.OnSelectPhotoListener() {
			@Override
			public void onSelectPhoto() {
				onOkSelectPhoto();
			}
		});
		mGirdView.setAdapter(mAdapter);
		mImageCount.setText(folder.getCount() + getString(R.string.zhang));
		mChooseDir.setText(folder.getName());

	}

	/**
	 * Stores one Image record for each non-empty path that yields a prepared file, with the same
	 * file as large and small path, in GroupManageActivity.SELECT_GROUP_ID. Upload state is 4 when
	 * offline and 0 when online. MessageService starts after the loop even when every path was
	 * skipped.
	 */
	private void createInsert(List<String> list) {
		if (mGirdView.getAdapter() == null || list == null || list.size() <=0) {
			return;
		}
		
		for (String path: list) {
			if(!TextUtils.isEmpty(path)){
				File oringnalSize = new File(path);
				File targetLarge =  Common.prepareDICM_Image(this, oringnalSize,1024,1024);
				if (targetLarge == null) {
					continue;
				}
				DebugLog.logd("test pic path","multi-------" + targetLarge.getAbsolutePath());
				
				Image image = new Image();
				image.setImageID(Tool.getUUID());
				image.setUserID(PreferenceWrapper.get("userID", "0"));
				image.setImagePath(targetLarge.getAbsolutePath());
				
				image.setImageSmallPath(targetLarge.getAbsolutePath());
				
				image.setGroupId(GroupManageActivity.SELECT_GROUP_ID);
				
				image.setDateline(Tool.nowTime());
				image.setInvite("1");
				
				if (!Tool.hasInternet(this)) {
					image.setIsupload("4");
				} else {
					image.setIsupload("0");
				}
				
				image.setSave(Setting.isSaveContacts() ? "1" : "0");
				Images.insertImages(this, image);
			}
			
		}
		startService(new Intent(this, MessageService.class)); 
	}

	/**
	 * Reads the disk on every call; one comparison in doCompare calls this two, four or six times.
	 */
	private long getLastModified(GalleryImage mImage) {
		return new File(mImgDir.getAbsolutePath() + "/" + mImage.getFileName()).lastModified();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only closes an open folder list; returning false leaves the key unhandled here.
			if(mListView.getVisibility() == View.VISIBLE ){
				mFolderChooser.withdrawChooser();
				return false;
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The selection is static, so clearing it keeps it from carrying into the next picker.
		if(MyAdapter.mSelectedImage != null){
			MyAdapter.mSelectedImage.clear();
		}
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Its callbacks show or hide the list and the dim mask together, and the back, confirm and
	 * bottom-bar handlers all read that list visibility.
	 */
	private void initImageFolderChooser(){
		mFolderChooser = new ImageFolderChooser(getApplicationContext(), mListView, mImageFloders);
		mFolderChooser.setOnImageDirSelected(this);
		mFolderChooser.setOperateFolderChooser(new ImageFolderChooser.OperateFolderChooser() {
			@Override
			public void onWithdrawChooser() {
				mListView.setVisibility(View.GONE);
				mListBg.setVisibility(View.GONE);
			}
			
			@Override
			public void onStretchChooser() {
				mListView.setVisibility(View.VISIBLE);
				mListBg.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private boolean getSelectOnePhoto(){
		return getIntent().getBooleanExtra("select", false);
	}
	
	/**
	 * -1 when absent, as with open(Context, boolean), which means no nine-image cap and the
	 * non-LOCAL branch in onOkSelectPhoto.
	 */
	public int getType(){
		return getIntent().getIntExtra("type", -1);
	}
	
	/**
	 * Sets no type, from or class, so the confirm label keeps its layout text and back just
	 * finishes.
	 */
	public static void open(Context context ,boolean isSelectOnePhoto){
		MobclickAgent.onEvent(context, UmengKey.PHOTO_ALBUM_ENTRY);
		Intent intent = new Intent(context, PicChooseActivity.class);
		intent.putExtra("select", isSelectOnePhoto);
		context.startActivity(intent);
	}
	public static void open(Activity activity ,int type){
		
		// An empty class name makes the back button only finish.
		open( activity , type ,-1,"");
	}
	public static void open(Activity context,  int type, int status,String mclass){
		
		Intent intent = new Intent(context, PicChooseActivity.class);
		intent.putExtra("from", "mainActivity");
		intent.putExtra("type", type);

		intent.putExtra("status", status);
		intent.putExtra("class",mclass);
		
		// Every type but PIC_CHOOSE_CLOUD opens in single-photo mode; the type also becomes the
		// request code.
		intent.putExtra("select", type != PIC_CHOOSE_CLOUD);
		context.startActivityForResult(intent, type);
	}
}
