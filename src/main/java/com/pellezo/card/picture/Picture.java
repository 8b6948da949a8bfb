/*
 * A transient activity that gets a picture from the camera, the gallery or the system crop screen,
 * as chosen by integer options in the launching intent. Each result is returned to the caller.
 * startGetPic launches the external activity. onActivityResult turns its result into a File, Uri
 * or Bitmap held in mData and sends it back through setResult, tagged by its runtime type. The
 * activity then finishes in every case. The crop size and a Uri target survive activity recreation
 * through the saved-state bundle.
 */
package com.pellezo.card.picture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Picture extends BaseActivity {
	private static final int API = 1005;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. CAMERA, GALLERY and
	 * SYS_CROP are also the values options[1] must hold to pick a mode.
	 */
	private static final int CAMERA = 1000;//照相
	private static final int GALLERY = 1001;//选择
	private static final int SYS_CROP = 1002;//系统裁剪
	private static final int CAMERA_CROP = 1003;//照相加裁剪
	private static final int GALLERY_CROP = 1004;//选择加裁剪
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the crop size and a Uri result target.
	 */
	private static final String SAVE_WIDTH = "save_width";
	private static final String SAVE_HEIGHT = "save_height";
	private static final String SAVE_DATA = "save_data";
	
	/**
	 * Starts as the target from the launching intent: a File, a Uri or null. It is later replaced
	 * by the result, whose File, Uri or Bitmap type decides the returned data_out_type.
	 */
	private Object mData;
	private int mWidth = 0;//相机输出图片宽高
	private int mHeight = 0;//相机输出图片宽高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// options[1] selects the mode and options[2] the crop mode, defaulting to 1. options[3]
		// and later carry sizes, and options[0] is not read.
		int[] options = getIntent().getIntArrayExtra("data_options");
		//输出类型定义
		String type = getIntent().getStringExtra("data_out_type");
		Uri uri = getIntent().getParcelableExtra("data_out");
		//判断返回类型 用于后续操作
		if (type!=null) {
			// Only a type ending in data_out_file produces a File target. Any other non-null type
			// keeps the Uri unchanged.
			if(type.endsWith("data_out_file")){
				mData = new File(uri.getPath());
			}else{
				mData = uri;
			}
		}else{
			mData = null;
		}
		//如果已启动 则不重新启动取图界面  用于Activity 销毁重建
		if (savedInstanceState==null) {
			// 开始取图界面
			startGetPic(options);
		}else {
			// After recreation the external request is already running, so only the crop size and
			// the crop output uri are restored.
			mWidth = savedInstanceState.getInt(SAVE_WIDTH);
			mHeight = savedInstanceState.getInt(SAVE_HEIGHT);
			// A File target is not saved, so it comes back from the intent above. A saved Uri
			// overrides it, such as the crop output Uri set in SYS_CROP mode.
			Uri savedData = savedInstanceState.getParcelable(SAVE_DATA);
			if (savedData != null) {
				mData = savedData;
			}
		}
		DebugLog.logd("Picture","onCreate......");
	}
	
	/**
	 * 保存相机输出图片宽高
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_WIDTH, mWidth);
		outState.putInt(SAVE_HEIGHT, mHeight);
		// Only a Uri is stored. A File or Bitmap result is not kept across recreation.
		if (mData instanceof Uri) {
			outState.putParcelable(SAVE_DATA, (Uri) mData);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		DebugLog.logd("Picture","onDestroy.....");
		super.onDestroy();
	}
	
	/**
	 * 处理传递图片
	 * 
	 * @param options
	 */
	private void startGetPic(int... options) {

		int length = options.length; // 参数个数
		// Finishing without setResult means the caller receives RESULT_CANCELED.
		if (length < 2) {
			DebugLog.logd("startGetPic  options's length error");
			finish();
			return;
		}
		int get_mode = options[1]; // 处理方式
		int crop_mode = 1; // 是否裁剪
		if (length > 2) {
			crop_mode = options[2]; // 是否裁剪
		}
		switch (get_mode) {
		// 调用摄像头照相
		case CAMERA:
			// The camera writes to EXTRA_OUTPUT, which is built from a file, so this mode requires
			// a File target.
			if (mData == null || !(mData instanceof File)) {
				DebugLog.logd("startGetPic data type is not File");
				finish();
				return;
			}
			Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent_camera.putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile((File) mData));
			switch (crop_mode) {
			// 调用摄像头照相 无裁剪  用于返回原图
			case 1:
				DebugLog.logd("Picture", "start camera CAMERA");
				startActivityForResult(intent_camera, CAMERA);
				break;
			// 调用摄像头照相 系统裁剪  用于返回裁剪图
			case 2:
				// Needs options[3] and options[4] as the size later passed to prepareMyPhoto. For
				// example, {0, 1000, 2, 800, 600} sets mWidth to 800 and mHeight to 600.
				if (length>4) {
					mWidth = options[3];
					mHeight = options[4];
				}else {
					DebugLog.logd("startGetPic CAMERA CORP  options's length error");
					finish();
					return;
				}
				DebugLog.logd("Picture", "start camera CAMERA_CROP");
				startActivityForResult(intent_camera, CAMERA_CROP);
				break;

			default:
				break;
			}
			break;
		// 从相册选照片
		case GALLERY:
			// The defaults are a 1:1 aspect with 320x320 output. They are replaced only when all
			// four of options[3..6] are present, which needs a length above 6.
			int aspectX = 1;
			int aspectY = 1;
			int outputX = 320;
			int outputY = 320;
			if (length>6) {
				aspectX = options[3];
				aspectY = options[4];
				outputX = options[5];
				outputY = options[6];
			}
			switch (crop_mode) {
			// 从相册选照片 不裁剪  用于返回原图
			case 1:
				// ACTION_PICK returns the chosen image's content Uri in the result intent.
				Intent intent_g = new Intent(Intent.ACTION_PICK,null);
				intent_g.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent_g, GALLERY);
				break;
			// 从相册选照片 自定义裁剪  用于返回裁剪图
			case 2:
				// With crop extras and return-data true, the cropped image comes back as a Bitmap
				// in the "data" extra. onActivityResult reads it under GALLERY_CROP.
				Intent intent = new Intent("android.intent.action.GET_CONTENT",null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);
				intent.putExtra("scaleUpIfNeeded", true);// 黑边
				try{
					intent.putExtra("return-data", true);
					startActivityForResult(intent,GALLERY_CROP);
				} catch (ActivityNotFoundException e) {
					new JwAlertDialog.Builder(this)
					.setTitle(getString(R.string.error))
					.setMessage(R.string.photoPickerNotFoundText)
					.setPositiveButton(android.R.string.ok, null).show();
				}
				break;

			default:
				break;
			}
			break;
		// 调用系统裁剪功能
		case SYS_CROP:
			// The source must be a File or a Uri. A File is turned into a file Uri before it is
			// handed to the crop intent.
			if (mData != null&&(mData instanceof Uri||mData instanceof File)) {
				int aspectX_s = 1;
				int aspectY_s = 1;
				int outputX_s = 320;
				int outputY_s = 320;
				if (length>6) {
					aspectX_s = options[3];
					aspectY_s = options[4];
					outputX_s = options[5];
					outputY_s = options[6];
				}
				Intent intent_r = new Intent("com.android.camera.action.CROP");
				Uri uri = null;
				if(mData instanceof File ){
					uri = Uri.fromFile((File)mData);
				}else{
					uri = (Uri)mData;
				}
				intent_r.setDataAndType(uri, "image/*");
				intent_r.putExtra("crop", "true");
				intent_r.putExtra("aspectX", aspectX_s);
				intent_r.putExtra("aspectY", aspectY_s);
				intent_r.putExtra("outputX", outputX_s);
				intent_r.putExtra("outputY", outputY_s);
				intent_r.putExtra("scaleUpIfNeeded", true);// 黑边
				intent_r.putExtra("scale", true);

				intent_r.putExtra("noFaceDetection", "true");
				intent_r.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				try {
					// mData is non-null here, so the crop is written to a fresh photo file. Its
					// Uri replaces mData, and onActivityResult can read the crop from it when no
					// inline bitmap is returned.
					if (mData == null) {
						intent_r.putExtra("return-data", true);
					} else {
						intent_r.putExtra("return-data", false);
						mData = Uri.fromFile(PicUtil
								.getPhotoFile(getApplicationContext()));
						intent_r.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
								(Uri) mData);
					}
					startActivityForResult(intent_r, SYS_CROP);
				} catch (ActivityNotFoundException e) {
					new JwAlertDialog.Builder(this)
							.setTitle(getString(R.string.error))
							.setMessage(R.string.photoPickerNotFoundText)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}else {
				DebugLog.logd("startGetPic data type is not Uri or File");
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK clears mData and finishes without setResult.
		if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case CAMERA:
			// If the camera did not write the target file, the small "data" bitmap from the result
			// is saved as JPEG quality 100 into a new photo file instead. Otherwise the existing
			// file goes through prepareMyPhoto.
			if (mData==null||!((File)mData).exists()) {
				DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile="
						+ mData);
				//系统打开摄像头,无data
				if (data == null){
					DebugLog.loge("Picture","data null");
					finish();
					return;
				}
				Bitmap bitmap = null;// 要返回的图片文件
				try {
					// 图片 获取原始图片Bitmap
					Bundle extras = data.getExtras();
					bitmap = (Bitmap) extras.get("data");

					String file_name = Tool.nowTime() + ".jpg";// 给新照的照片文件命名
					// 创建输出文件
					mData = getPhotoFile(this);
					DebugLog.logd("file_name=" + file_name);

					FileOutputStream outStream = new FileOutputStream(
							(File)mData);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					} finally {
						// The stream is closed even when compress throws. The exception is then
						// caught below, and the activity finishes without a result.
						outStream.close();
					}

				} catch (Exception e) {
					DebugLog.logi(e.toString());
					finish();
					return;
				} finally {
					// 回收bitmap空间
					if (bitmap != null) {
						// The bitmap is recycled once its pixels are written to the file, which is
						// now the result.
						bitmap.recycle();
					}
				}
			}else {
				mData = Common.prepareMyPhoto(this, (File)mData);
			}
			break;
		case GALLERY:
			// A null result intent leaves mData as the target from the launching intent.
			if (data!=null) {
				// 图片 获取原始图片uri
				Uri uri = data.getData();
				if (uri == null){
					DebugLog.loge("Picture","data null");
					finish();
					return;
				}
				mData = uri;
			}
			break;
		case GALLERY_CROP:
			if (data!=null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null){
						DebugLog.loge("Picture","data null");
						finish();
						return;
					}
					mData = photo;
				}
			}
			break;
		case SYS_CROP:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The inline bitmap is preferred. Otherwise the image is read from mData,
					// which is a Uri here because startGetPic set it to the crop output.
					Bitmap photo = extras.getParcelable("data");
					// 没有返回图片时从输出文件读取
					if (photo == null&& mData!=null) {
						Uri uri = (Uri)mData;
						if(uri!=null){
							try {
								photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (photo==null) {
							DebugLog.loge("Picture","data null");
							finish();
							return;
						}
						
					}
					mData = photo;
				}
			}
			break;
		case CAMERA_CROP:
			// Same fallback as CAMERA, except the existing file is passed to prepareMyPhoto with
			// the saved mWidth and mHeight. The fallback path does not apply that size.
			if (mData==null||!((File)mData).exists()) {
				DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile="
						+ mData);
				//系统打开摄像头,无data
				if (data == null){
					DebugLog.loge("Picture","data null");
					finish();
					return;
				}
				Bitmap bitmap = null;// 要返回的图片文件
				try {
					// 图片 获取原始图片Bitmap
					Bundle extras = data.getExtras();
					bitmap = (Bitmap) extras.get("data");

					String file_name = Tool.nowTime() + ".jpg";// 给新照的照片文件命名
					// 创建输出文件
					mData = getPhotoFile(this);
					DebugLog.logd("file_name=" + file_name);

					FileOutputStream outStream = new FileOutputStream(
							(File)mData);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					} finally {
						outStream.close();
					}

				} catch (Exception e) {
					DebugLog.logi(e.toString());
					finish();
					return;
				} finally {
					// 回收bitmap空间
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}else {
				mData = Common.prepareMyPhoto(this, (File)mData,mWidth, mHeight);
			}
		break;
		default:
			break;
		}
			// The runtime type of mData picks the tag. A File is returned as a file Uri, a Bitmap
			// as a parcelable extra, and any other value returns an intent with no extras.
			Intent intent = new Intent();
			if (mData instanceof File) {
				Uri uri = Uri.fromFile((File)mData);
				intent.putExtra("data_out_type", "data_out_file");
				intent.putExtra("data_out", uri);
			} else if (mData instanceof Uri) {
				Uri uri = (Uri) mData;
				intent.putExtra("data_out_type", "data_out_uri");
				intent.putExtra("data_out", uri);
			} else if(mData instanceof Bitmap){
				intent.putExtra("data_out_type", "data_out_bitmap");
				intent.putExtra("data_out", (Bitmap)mData);
			}
			setResult(RESULT_OK, intent);
		} else {
			mData = null;
		}
		DebugLog.logd("Picture","Picture return.... ");
		super.onActivityResult(requestCode, resultCode, data);
		// Every path through this method ends the activity once the external request returns.
		finish();
	}

	/**
	 * Passes straight through to Common.getPhotoFile with the given context.
	 */
	private File getPhotoFile(Context context){
		return Common.getPhotoFile(context);
	}
}
