package com.pellezo.card.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.tool.Tool;
import com.yn.framework.system.StringUtil;

import java.io.File;

/**
 * Base of the screens that pick a picture from the album or shoot one (the head photo of a card,
 * a QR picture). The picture is cut to a square first (BaseActivity.startCropActivity, request
 * 21, into mOutPhotoPath) unless isCutImage says no; its file then goes to onHaveSelectImagePath
 * and selectImagePath.
 */
public abstract class ChoosePictureActivity extends PictureActivity {
	private static final int REQUEST_ALBUM = 4101;
	private static final int REQUEST_CAMERA = 4102;
	private static final int REQUEST_CROP = 21;
	private static final String SAVE_CAMERA_PATH = "save_camera_path";

	/** The file the camera writes the shot into. */
	private String mCameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraPath = savedInstanceState.getString(SAVE_CAMERA_PATH);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(SAVE_CAMERA_PATH, mCameraPath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Whether a chosen picture is cut to a square before it is used.
	 */
	protected boolean isCutImage() {
		return true;
	}

	/**
	 * Opens the system album to choose one picture.
	 */
	protected void startImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(getApplicationContext(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			return;
		}
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * Opens the camera to shoot one picture into a new file.
	 */
	protected void startImageFromCamera() {
		if (!Tool.canActionHandlable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
			Toast.makeText(getApplicationContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
			return;
		}
		File file = getPhotoFile(this);
		if (file == null) {
			return;
		}
		mCameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null && data.getData() != null) {
				if (isCutImage()) {
					startCropActivity(data.getData());
				} else {
					havePicture(getUriToFilePath(data.getData()));
				}
			}
			break;
		case REQUEST_CAMERA:
			if (!StringUtil.isEmpty(mCameraPath) && new File(mCameraPath).exists()) {
				if (isCutImage()) {
					startCropActivity(Uri.fromFile(new File(mCameraPath)));
				} else {
					havePicture(mCameraPath);
				}
			}
			break;
		case REQUEST_CROP:
			havePicture(mOutPhotoPath);
			break;
		default:
			break;
		}
	}

	private void havePicture(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return;
		}
		onHaveSelectImagePath(filePath);
		selectImagePath(filePath);
	}

	/**
	 * The chosen picture's file, before selectImagePath; e.g. to show it at once.
	 */
	protected void onHaveSelectImagePath(String filePath) {
	}

	/**
	 * What the screen does with the chosen picture's file.
	 */
	protected abstract void selectImagePath(String filePath);
}
