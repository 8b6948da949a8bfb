/*
 * Helpers for camera photos and bitmaps: converting between ARGB bitmaps and packed RGB bytes,
 * writing JPEGs into the directory from Common.getPhotoDir, fixing rotation from EXIF data, and
 * decoding with downsampling. The preCamera methods write the file first and then call
 * rotationBitmap, which decodes that file, rotates it and overwrites the same path. The decoders
 * catch OutOfMemoryError, call System.gc and retry with a larger inSampleSize. Several file
 * methods show the nosdcard toast and return null when the photo directory is unavailable.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;

import com.pellezo.card.R;
import com.pellezo.card.finals.PictureStorage;
import com.yn.framework.file.FileUtil;
import com.yn.framework.imageLoader.ImageUtil;
import com.yn.framework.imageLoader.Util;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtil {
	public final static int CAMERA_COMPRESS_RATIO =80; 

	/*
	 * ARGB -> RGB，每个像素输出 3 个字节 (R, G, B)
	 * */
	public static byte[] ARGBtoRGB(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Three bytes per pixel with alpha dropped; for example a 100x50 bitmap gives 15000 bytes.
		byte[] mRGB=new byte[width*height*3];
		int i,j,cval,k=0;
		int res[]=new int[width];
		for (i=0; i<height; i++){
			// Reads one row at a time, so only width ints are buffered.
			bitmap.getPixels(res, 0, width, 0, i, width, 1);
			for (j=0; j<width; j++){
				cval = res[j];
				//三字节分R G B
				mRGB[k++]=(byte)((cval>>16)&0x000000ff);
				mRGB[k++]=(byte)((cval>>8)&0x000000ff);
				mRGB[k++]=(byte)((cval)&0x000000ff);
				
			} // cols
		}
		return mRGB;
	}

	/**
	 * Returns the absolute path of a quality-100 JPEG, or null when the directory is missing or
	 * the write fails.
	 */
	public static String saveImage(Context context, Bitmap bitmap) {
		File mFolder = Common.getPhotoDir();
		String fullFilePath = null;
		if (mFolder == null) {
			ToastUtil.showMessage(context,
					context.getString(R.string.nosdcard));
		} else {
			String file_name = null;
			// The name comes from Tool.nowTime(), so two saves that get the same value write to
			// the same file.
			file_name = Tool.nowTime() + ".jpg";
			File myFile = new File(mFolder, file_name);
			try {
				FileOutputStream out = new FileOutputStream(
						myFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return fullFilePath;
			}
			fullFilePath = myFile.getAbsolutePath();
		} 
		return fullFilePath;
	}

	/*
	 * RGB 字节 -> ARGB Bitmap，宽高各缩小一半（每隔一个像素、每隔一行取样）
	 * */
	public static Bitmap rgb2argb(byte [] mRGB,int width,int height)
	{
		int mRGB4[]=new int[width/2];	
		
		Bitmap mCurrentBitmap=Bitmap.createBitmap(width/2,height/2, Bitmap.Config.ARGB_8888);	
		// The byte count must be exactly width*height*3; otherwise the result is null.
		if (mRGB.length!=width*height*3)
			mCurrentBitmap = null;
		else
		{
			int r,g,b,k=0;
			int i,j;
			for (i=0; i<height/2; i++){
				 	
					for (j=0; j<width/2; j++){
				
					
					r = mRGB[k] & 0xff;		
					g = mRGB[k+1] & 0xff;
					b = mRGB[k+2] & 0xff;
					g <<= 8;
					r <<= 16;
					
					// Alpha is forced to opaque and the bytes are packed as 0xAARRGGBB.
					mRGB4[j] = 0xff000000+r+g+b;
					// Adding six skips every other pixel, because each pixel takes three bytes.
					k += 6;
				} //j
				mCurrentBitmap.setPixels(mRGB4, 0, width/2, 0, i, width/2, 1);
				// One sampled row advances k by width*3 bytes, and this adds another full row to
				// skip it; for width 4, k goes 0 to 12 and then to 24.
				k += width*3;
			}//i 
	
		
		}
		return mCurrentBitmap;
	}

	/**
	 * 预览拍照原始数据
	 * 
	 * @param data
	 * @param isRotation 是否需要角度修正
	 */
	public static File preCameraImageWithOrgData(Context context, byte[] data, boolean isRotation) {
		File mFolder = Common.getPhotoDir();
		File myFile = null;
		if (mFolder == null) {
			ToastUtil.showMessage(context,
					context.getString(R.string.nosdcard));
		} else {
			String file_name = null;
			file_name = Tool.nowTime() + ".jpg";
			myFile = new File(mFolder, file_name);
			try {
				FileOutputStream out = new FileOutputStream(
						myFile.getAbsolutePath());
				out.write(data);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			rotationBitmap(myFile, isRotation);
		}

		return myFile;
	}

	/**
	 * A nonzero EXIF degree forces rotation by that amount; otherwise the image is turned 90
	 * degrees only when isRotation is true.
	 */
	private static void rotationBitmap(File myFile, boolean isRotation) {
		int fileDegree = getBitmapDegree(myFile.getAbsolutePath());
		int rotateDegree = 90;
		if (fileDegree != 0) {
			rotateDegree = fileDegree;
			isRotation = true;
		}
		if (isRotation) {
			try {
				Bitmap mCurrentBitmap = null;
				int wh[] = SystemUtil
						.getPhoneScreenWH(ContextManager.getContext());

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The sample size targets twice the screen width and height, which keeps the
				// decoded bitmap small before rotating.
				options.inSampleSize = Util.getSampleSize(
						myFile.getAbsolutePath(), 2 * wh[0], 2 * wh[1]);
				mCurrentBitmap = BitmapFactory.decodeFile(
						myFile.getAbsolutePath(), options);

				mCurrentBitmap = ImageUtil.adjustPhotoRotation(mCurrentBitmap,
						rotateDegree);
				// Overwrites the original file; on any exception or OutOfMemoryError the file
				// stays as it was written.
				FileUtil.saveBitmapInFile(mCurrentBitmap,
						myFile.getAbsolutePath());
				SystemUtil.printlnInfo("旋转成功");
			} catch (Exception |OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flipped, normal or missing orientation values and read errors all give 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 单独利用自带相机拍照
	 */
	public static File preCameraImage(Context context, byte[] data,boolean isRotation) {
		Bitmap mCurrentBitmap;
		int preWidth = 1600;
		int preHeight;
		try {
			mCurrentBitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);

		} catch (OutOfMemoryError e) {
			System.gc();
			// The fallback decodes at half size in each dimension.
			mCurrentBitmap = optimizeBitmap(data);
			e.printStackTrace();
		}
		preHeight = preWidth * mCurrentBitmap.getHeight()
				/ mCurrentBitmap.getWidth();
		Bitmap mPreBitmap = Bitmap.createScaledBitmap(mCurrentBitmap,
				preWidth, preHeight, true);

		File mFolder = Common.getPhotoDir();
		File myFile = null;
		if (mFolder == null) {
			ToastUtil.showMessage(context,
					context.getString(R.string.nosdcard));
		} else {
			String file_name = null;
			file_name = Tool.nowTime() + ".jpg";
			myFile = new File(mFolder, file_name);
			try {
				FileOutputStream out = new FileOutputStream(
						myFile.getAbsolutePath());
				mPreBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				mPreBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}	
			rotationBitmap(myFile, isRotation);
		}

		return myFile;
	}
	
	/**
	 * Tries inSampleSize 2 first, then 8 after an OutOfMemoryError; returns null if resource is
	 * null or both decodes fail.
	 */
	public static Bitmap optimizeBitmap(byte[] resource) {
		Bitmap mCurrentBitmap = null;
		if (resource == null) {
			return mCurrentBitmap;
		} else {
			int dataLength = resource.length;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			try {
				mCurrentBitmap = BitmapFactory.decodeByteArray(resource, 0,
						dataLength, options);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				DebugLog.loge("error=" + e.toString());
				options.inSampleSize *= 4;
				try {
					mCurrentBitmap = BitmapFactory.decodeByteArray(resource, 0,
							dataLength, options);
				} catch (OutOfMemoryError e2) {
					e.printStackTrace();
					DebugLog.loge("error1 =" + e2.toString());
					System.gc();
				}
			}
		}
		return mCurrentBitmap;
	}
	
	
	public static Bitmap optimizeBitmapByFile(File imageFile, int width,
			int height, boolean isS2) {
		if (imageFile == null || width <= 0 || height <= 0) {
			return null;
		}
		boolean isLandscape = false;
		Bitmap mCurrentBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		mCurrentBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),
				options);

		// The quotient is computed in floating point before Math.ceil, so 2500/1000 gives 3.
		int rateWidth = (int) Math.ceil((double) options.outWidth / width);
		int rateHigh = (int) Math.ceil((double) options.outHeight / height);
		// 如果超过指定大小的话就缩小尺寸.
		if (rateWidth > 1 || rateHigh > 1) {
			// The larger ratio is used so both sides fit; 4000x3000 into 1000x1000 gives ratios 4
			// and 3, so the sample size is 4. Ties go to the else branch and set isLandscape.
			if (rateWidth > rateHigh) {
				options.inSampleSize = rateWidth;
			} else {
				options.inSampleSize = rateHigh;
				isLandscape = true;
			}
		}
		options.inJustDecodeBounds = false;
		try {
			mCurrentBitmap = BitmapFactory.decodeFile(
					imageFile.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
			// Retries at triple the sample size; if that also fails, the result stays null from
			// the bounds-only decode.
			options.inSampleSize *= 3;
			try {
				mCurrentBitmap = BitmapFactory.decodeFile(
						imageFile.getAbsolutePath(), options);
			} catch (OutOfMemoryError e2) {
				e.printStackTrace();
				System.gc();
			}
		}

		// Turned by -90 degrees only when isS2 is set and the height ratio decided the scale.
		if (isLandscape && isS2) {

			int degree = -90;
			try {
				mCurrentBitmap = rotateBitmap(mCurrentBitmap, degree);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mCurrentBitmap;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int ratate) {
		Matrix m = new Matrix();
		m.setRotate(ratate);
		try {
			Bitmap resizedBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap != resizedBmp) {
				bitmap.recycle();
				bitmap = resizedBmp;
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
		}
		return bitmap;
	}


	public final static int PREVIEW_IMAGE = 1105;
	
	private static File dir = null;

	public static int UNCONSTRAINED = -1;


	/**
	 * Returns a File only when the storage state is "mounted", creating ARECORD_DIR if needed; the
	 * photo file itself is not created.
	 */
	public static File getPhotoFile(Context context) {
        String file_name = System.currentTimeMillis() + ".jpg";
        File photoFile = null;
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
        	File foder = new File(PictureStorage.ARECORD_DIR);
        	if (!foder.exists()) {
				foder.mkdirs();
			}
            photoFile = new File(foder, file_name);
        }
        return photoFile;
    }
	
	/**
	 * path is used as a file name inside the photo directory with ".jpg" appended; no toast is
	 * shown when the directory is missing.
	 */
	public static String saveImageToPath(Context context, Bitmap bitmap,String path) {
		File mFolder = Common.getPhotoDir();
		String fullFilePath = null;
		if (mFolder == null) {
		} else {
			String file_name = null;
			file_name = path + ".jpg";
			File myFile = new File(mFolder, file_name);
			try {
				FileOutputStream out = new FileOutputStream(
						myFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return fullFilePath;
			}
			fullFilePath = myFile.getAbsolutePath();
		} 
		return fullFilePath;
	}

	/**
	 * A fixed name, so every call points to the same file.
	 */
	public static String getSecretaryActImgPath() {
		String file_name = "secretary_act_image.jpg";
		if (Common.getPhotoDir() == null) {
			return null;
		} else {
			return Common.getPhotoDir().getAbsolutePath() + "/" + file_name;
		}
	}
	
	/**
	 * Crops the top-left square whose side is the shorter edge and scales it to an 80x80 RGB_565
	 * JPEG; a 400x300 photo uses its left 300x300 region.
	 */
	public static byte[] getBitmapBytes(Bitmap photo) {
		Bitmap thumb = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(thumb);
		int size =0;
		if(photo.getHeight() > photo.getWidth()) {
			size = photo.getWidth();
		} else{
			size = photo.getHeight();
		}
		Rect rect = new Rect(0, 0, size, size);
		canvas.drawBitmap(photo, rect, new Rect(0, 0, 80, 80), null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		thumb.recycle();
		byte[] b = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			size = photo.getHeight();
		}
		return b;
	}
}
