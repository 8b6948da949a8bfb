/*
 * Base activity that delegates picture capture or selection to the Picture activity and reports
 * the outcome through onGetPictureEnd. startGetPic stores the caller's request code from
 * options[0] in mRequestCode and launches Picture under the fixed code 2222. onActivityResult
 * turns the returned extra into a File or Uri and reports it with the stored code. The stored code
 * is saved across recreation, and getUriToFilePath maps a media Uri to a file path.
 */
package com.pellezo.card.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.activity.base.BaseMessageServiceActivity;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.yn.framework.system.SystemUtil;

import java.io.File;

public abstract class PictureActivity extends BaseMessageServiceActivity implements OnGetPictureListener {

	/**
	 * Only one pending caller code is held; a second startGetPic before the result arrives
	 * replaces it.
	 */
	private int mRequestCode;

	private static final String SAVE_REQUESTCODE = "save_mRequestCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the code from onSaveInstanceState so a result arriving after recreation is
		// still reported under the caller's code.
		if (savedInstanceState != null) {
			mRequestCode = savedInstanceState.getInt(SAVE_REQUESTCODE);
		}
	}

	/**
	 * 调用摄像到和图库的主调用函数
	 * 
	 * @param path
	 *            需要保存图片的路径uri
	 * @param isAutoRotate
	 *            是否自动旋转
	 * @param options
	 *            options[0] 请求码 options[1] 获取图片的模式
	 */
	protected void startGetPic(Object path, boolean isAutoRotate, int... options) {
		DebugLog.logd("Picture", "PictureActivity startGetPic....autoRotate");
		// With fewer than two options the call does nothing and no callback follows.
		if (options.length >= 2) {
			// 如果是拍照
			if (options[1] == PictureGetMode.PICTURE_CAMERA) {
				// Camera mode stops here with a toast when no app handles ACTION_IMAGE_CAPTURE,
				// leaving mRequestCode unchanged.
				if (!Tool.canActionHandlable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
					Toast.makeText(getApplicationContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
					return;
				}
			}
			mRequestCode = options[0];
			Intent intent = new Intent(PictureActivity.this, Picture.class);
			// A File is sent as a file Uri tagged DATA_OUT_FILE so the result can be rebuilt as a
			// File, and a Uri is tagged DATA_OUT_URI; any other type sets only a null DATA_OUT.
			if (path != null) {
				Uri output = null;
				if (path instanceof File) {
					output = Uri.fromFile((File) path);
					intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_FILE);
				} else if (path instanceof Uri) {
					output = (Uri) path;
					intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_URI);
				}
				intent.putExtra(PictureInterface.DATA_OUT, output);
			}
			intent.putExtra(PictureInterface.PARAM_AUTO_ROTATE, isAutoRotate);
			intent.putExtra(PictureInterface.DATA_OPTIONS, options);
			startActivityForResult(intent, 2222);
		}
	}

	/**
	 * Same launch path without the auto-rotate extra; a too-short options array is logged.
	 */
	protected void startGetPic(Object path, int... options) {
		DebugLog.logd("Picture", "PictureActivity startGetPic....");
		if (options.length < 2) {
			DebugLog.logd("Picture", "startGetPic  options's length error");// 调用函数错误
		} else {
			// 如果是拍照
			if (options[1] == PictureGetMode.PICTURE_CAMERA) {
				if (!Tool.canActionHandlable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
					Toast.makeText(getApplicationContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
					return;
				}
			}
			mRequestCode = options[0];
			Intent intent = new Intent(PictureActivity.this, Picture.class);
			if (path != null) {
				Uri output = null;
				if (path instanceof File) {
					output = Uri.fromFile((File) path);
					intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_FILE);
				} else if (path instanceof Uri) {
					output = (Uri) path;
					intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_URI);
				}
				intent.putExtra(PictureInterface.DATA_OUT, output);
			}
			intent.putExtra(PictureInterface.DATA_OPTIONS, options);
			startActivityForResult(intent, 2222);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_REQUESTCODE, mRequestCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCallBack(Object... params) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			DebugLog.logd("Picture", "PictureActivity onActivityResult data=null");
		}

		switch (requestCode) {
		case 2222:
			SystemUtil.printlnInfo(resultCode + " resultCode");
			if (resultCode == Activity.RESULT_OK) {
				// An OK result without an intent reports null and returns early, skipping the
				// closing log and super.onActivityResult.
				if (data == null) {
					onGetPictureEnd(mRequestCode, null);
					return;
				} else {
					// 取得交还的数据
					Object o;
					String type = data.getStringExtra(PictureInterface.DATA_OUT_TYPE);
					if (type != null && type.endsWith(PictureInterface.DATA_OUT_FILE)) {
						Uri uri = data.getParcelableExtra(PictureInterface.DATA_OUT);
						o = new File(uri.getPath());
					} else {
						o = data.getParcelableExtra(PictureInterface.DATA_OUT);
					}
					onGetPictureEnd(mRequestCode, o);
				}
			} else {
				// Cancelled or failed results also report null under the stored code.
				onGetPictureEnd(mRequestCode, null);
			}
			break;
		}
		DebugLog.logd("Picture", "PictureActivity return onActivityResult resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected File getPhotoFile(Context context) {
		return Common.getPhotoFile(context);
	}

	/**
	 * 传入Uri获取文件路径
	 * 
	 * @param uri
	 *            Uri
	 * @return 文件路径
	 */
	public String getUriToFilePath(Uri uri) {
		if (uri != null) {

			String filePath = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery binds the cursor to this activity's lifecycle; only the first row's
			// DATA value is used, and an empty value leaves the result null.
			Cursor imagecursor = managedQuery(uri, proj, null, null, null);
			if (imagecursor != null && imagecursor.moveToFirst()) {
				int actual_image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String img_path = imagecursor.getString(actual_image_column_index);
				if (!TextUtils.isEmpty(img_path))
					filePath = img_path;
			}

			return filePath;
		}
		return null;
	}

}
