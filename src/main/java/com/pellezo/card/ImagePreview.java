/*
 * Shows a local image whose path arrives in the "imageUri" extra, lets the user turn it 90 degrees
 * per tap, and on finish saves it as a new JPEG and returns that path with result code 1105. The
 * shared bitmap mPreviewImg is loaded in onCreate, replaced by rotateImage, encoded by onClick and
 * recycled in onDestroy. When the "from" extra is "ChatActivity", Common.is2GNetwork() is true and
 * the saved file is over 50 KB, a dialog lets the user keep that file or re-save it at quality 80.
 */
package com.pellezo.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 预览本地图片
 */
public class ImagePreview extends BaseActivity implements View.OnClickListener {
	private String mFile_path;
	private Bitmap mPreviewImg;
	private ImageView mImageView;
	private Button btn_rotation, btn_finish;
	private File mImageFile;
	/**
	 * mFrom defaults to "" so the equals check in onClick never meets null when the extra is
	 * absent.
	 */
	private String mFrom = "", file_name;
	private FileInputStream fis;
	private String strSize;
	private FileOutputStream out;
	private long size = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logd("onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview);
		Intent i = getIntent();
		final String imageUri = i.getStringExtra("imageUri");
		if (i.hasExtra("from")) {
			mFrom = i.getStringExtra("from");
		}
		DebugLog.logd("imageUri=" + imageUri);
		// With no path there is nothing to show, so the screen closes; none of the views or
		// listeners below are set up.
		if (StringUtil.isEmpty(imageUri)) {
			ToastUtil.showFailMessage("获取图片失败");
			finish();
		} else {
			String path = imageUri;
			if (imageUri.startsWith("file://")) {
				path = imageUri.substring("file://".length()); // 截掉file://
			}
			mImageFile = new File(path);
			mFile_path = path;
			
			mImageView = (ImageView) findViewById(R.id.picImageViewH);
			
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// the size is known before the real load.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mFile_path, opts);
				// Passes the pixel count, e.g. a 3000x4000 image gives 12,000,000.
				mPreviewImg = Tool.makeBitmap(mFile_path, opts.outWidth
						* opts.outHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If loading threw, mPreviewImg stays null; rotateImage returns early on null, and on
			// finish compress throws, which the outer catch turns into the save-failed toast.
			mImageView.setImageBitmap(mPreviewImg);
			
			DebugLog.logd("test", "mImageFile=" + mImageFile.getAbsolutePath());
			DebugLog.logd("test", "mFile_path=" + mFile_path);
			
			btn_rotation = (Button) findViewById(R.id.btnRotate);
			btn_rotation.setOnClickListener(this);
			
			btn_finish = (Button) findViewById(R.id.btnFinish);
			btn_finish.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRotate:
			rotateImage();
			break;
		case R.id.btnFinish:
			
			try {
				file_name = Tool.nowTime()+".jpg";
				// mFile_path now points at the new copy in the photo directory, not the source
				// image, so every result carries the saved copy's path.
				mFile_path = Common.getPhotoDir() + File.separator + file_name;// 保存的文件名
				out = new FileOutputStream(mFile_path);
				mPreviewImg.compress(Bitmap.CompressFormat.JPEG, 100, out);// JPEG表示JPG和图片格式
				out.close();
				mImageFile =  new File(mFile_path);
				fis = new FileInputStream(mImageFile);
				// For a freshly opened FileInputStream, available() gives the bytes left, which
				// here is the whole file length.
				size = fis.available();
				fis.close();
				strSize = getFileSize(size);
				DebugLog.logd("test", "strSize="+strSize);
				
				// 50 * 1024 = 51,200 bytes; e.g. an 80,000-byte file from ChatActivity on 2G opens
				// the dialog, while the same file from any other caller returns at once.
				if (!TextUtils.isEmpty(mFrom) && mFrom.equals("ChatActivity")	&& Common.is2GNetwork()	&& size > 50 * 1024) {// 2g网络
					new JwAlertDialog.Builder(this)
							.setTitle(getString(R.string.prompt))
							.setMessage(getString(R.string.sendpicstr))
							.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The No button keeps the quality-100 file saved above
											// and returns its path.
											Intent intent = new Intent();
											intent.setClass(
													ImagePreview.this,
													MycardEditDetailActivity.class);
											intent.putExtra("filepath",
													mFile_path); // 图片路径
											ImagePreview.this.setResult(1105,
													intent);
											ImagePreview.this.finish();
										}
									})
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												// A fresh name is built so the quality-80 copy gets
												// a path of its own.
												file_name = Tool.nowTime()+ ".jpg"; // 生成文件名
												mFile_path = Common.getPhotoDir()
														+ File.separator + file_name;// 保存的文件名
												// mImageFile still refers to the quality-100 file
												// here, so this removes it before the smaller copy
												// is written.
												mImageFile.delete();
												out = new FileOutputStream(
														mFile_path);
												mPreviewImg
														.compress(
																Bitmap.CompressFormat.JPEG,
																80, out);// JPEG表示JPG和图片格式，80为压缩质量
												out.close();
												mImageFile = new File(mFile_path);
												fis = new FileInputStream(
														mImageFile);
												// The size is read again only for the log line; the
												// result path does not depend on it.
												size = fis.available();
												fis.close();
												strSize = getFileSize(size);
												DebugLog.loge("test", "file size=="
														+ strSize);

												Intent intent = new Intent();
												intent.setClass(
														ImagePreview.this,
														MycardEditDetailActivity.class);
												intent.putExtra("filepath",
														mFile_path); // 图片路径
												ImagePreview.this.setResult(
														1105, intent);
												ImagePreview.this.finish();
											} catch (Exception e) {
												e.printStackTrace();
												ToastUtil.showFailMessage(R.string.savepicfail);
											}
										}
									}).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(ImagePreview.this,
							MycardEditDetailActivity.class);
					Log.d("pellezo", "ImagePreview+mFile_path+" + mFile_path);
					intent.putExtra("filepath", mFile_path); // 图片路径
					setResult(1105, intent);
					finish();

				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showFailMessage(R.string.savepicfail);
			}
			break;

		}

	}

	// 向右旋转90度
	private void rotateImage() {
		if (mPreviewImg == null) return;
		Matrix mtx = new Matrix();
		mtx.setRotate(90);
		// Each call builds a new bitmap rotated by 90 degrees with filtering, swapping width and
		// height; four taps bring back the first orientation.
		mPreviewImg = Bitmap.createBitmap(mPreviewImg, 0, 0,
				mPreviewImg.getWidth(), mPreviewImg.getHeight(), mtx, true);
		DebugLog.logd("mPreviewImg.getWidth()=" + mPreviewImg.getWidth()
				+ "mPreviewImg.getHeight()=" + mPreviewImg.getHeight());
		mImageView.setImageBitmap(mPreviewImg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPreviewImg != null) {
			// Recycling frees the pixel memory; setting the field to null keeps later code from
			// touching a recycled bitmap.
			mPreviewImg.recycle();
			mPreviewImg = null;
		}
	}
	
	/**
	 * 弄清楚文件大小，是B,K,M还是G
	 * @param fsize 文件字节数
	 * @return 带单位的文件大小
	 */
	public String getFileSize(Long fsize) {
		// Divides by 1024, 1024² or 1024³ depending on the range and prints two decimals, e.g.
		// 1536 gives "1.50K" and 500 gives "500.00B".
		String fileSizeString = "";
		// "#.00" drops the leading zero for values under one, so 512 bytes shown as K would read
		// ".50K"; the ranges keep that from happening except for zero bytes, which prints ".00B".
		DecimalFormat df = new DecimalFormat("#.00");  
		
		if (fsize < 1024) {  
		    fileSizeString = df.format((double) fsize) + "B";  
		} else if (fsize < 1048576) {  
		    fileSizeString = df.format((double) fsize / 1024) + "K";  
		} else if (fsize < 1073741824) {  
		    fileSizeString = df.format((double) fsize / 1048576) + "M";  
		} else {  
		    fileSizeString = df.format((double) fsize / 1073741824) + "G";  
		} 
		return fileSizeString;  
		}
}
