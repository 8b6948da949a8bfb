/*
 * List-based counterpart of PictureActivity: it launches Picture under request code 2222 with the
 * caller's code kept in mRequestCode, then reports the returned File, Uri or null through
 * onGetPictureEnd. The kept code survives recreation via the saved instance state. startGetPic
 * here performs no camera check and sends no auto-rotate extra, and onActivityResult reads the
 * returned data only when the result is OK.
 */
package com.pellezo.card.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pellezo.card.BaseListActivity;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;

import java.io.File;

/** 类同：PictureActivity */
public abstract class PictureListActivity extends BaseListActivity implements OnGetPictureListener {

	/**
	 * Caller's code from options[0]; a later startGetPic replaces it before an earlier result
	 * arrives.
	 */
	private int mRequestCode;

	private static final String SAVE_REQUESTCODE = "save_mRequestCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mRequestCode = savedInstanceState.getInt(SAVE_REQUESTCODE);
		}
	}

	/**
	 * 调用摄像到和图库的主调用函数
	 * 
	 * @param path
	 *            需要保存图片的路径uri
	 * @param options
	 *            options[0] 请求码 options[1] 获取图片的模式
	 */
	protected void startGetPic(Object path, int... options) {
		DebugLog.logd("Picture", "PictureListActivity startGetPic....");
		if (options.length < 2) {
			DebugLog.logd("startGetPic  options's length error");
		} else {
			mRequestCode = options[0];
			Intent intent = new Intent(PictureListActivity.this, Picture.class);
			// A File goes out as a file Uri tagged DATA_OUT_FILE and a Uri as DATA_OUT_URI, so the
			// result handler knows whether to rebuild a File.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Object o = null;
		// A non-OK result for request code 2222 calls onGetPictureEnd with null.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2222:
				// Returns early, so the closing log and super.onActivityResult are skipped for
				// this case.
				if (data == null) {
					onGetPictureEnd(mRequestCode, null);
					return;
				}
				// 取得交还的数据
				String type = data.getStringExtra(PictureInterface.DATA_OUT_TYPE);
				if (type != null && type.endsWith(PictureInterface.DATA_OUT_FILE)) {
					Uri uri = data.getParcelableExtra(PictureInterface.DATA_OUT);
					o = new File(uri.getPath());
				} else {
					o = data.getParcelableExtra(PictureInterface.DATA_OUT);
				}
				onGetPictureEnd(mRequestCode, o);
				break;
			}
		} else if (requestCode == 2222) {
			onGetPictureEnd(mRequestCode, null);
		}
		DebugLog.logd("Picture", "PictureListActivity return onActivityResult resultCode=" + resultCode + o);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected File getPhotoFile(Context context) {
		return Common.getPhotoFile(context);
	}

}
