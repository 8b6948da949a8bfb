/*
 * Converts JPEG images to WebP and packs them into a zip. Single images are encoded natively below
 * API 14 and with Bitmap.compress from API 14 on. A partly written file is removed when encoding
 * fails.
 */
package com.pellezo.card.ocr;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class WebpImage {
	/** 图片处理用   保存webp格式 图片 
	 * @param path　图片路径
	 * @return 成功返回原图片路径，失败返回null
	 */
	public static String getWebpImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Quality is 75, or 70 when the decoded bitmap is at least 1200 pixels wide.
		int quality = 75;
		// Every "jpg" in the path is replaced, and the result is resolved under the photo
		// directory.
		String newPath = path.replace("jpg", "webp");
		File dir = Common.getPhotoDir();
		File file = new File(dir, newPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file.getAbsolutePath());
			if (bitmap.getWidth() >= 1200) {
				quality = 70;
			}
			// Build.VERSION.SDK is a string, so it is parsed before comparing with API level 14.
			if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				byte[] b = Webp.nativeEncodeBitmap(bitmap, quality);
				fos.write(b);
			} else {
				bitmap.compress(Bitmap.CompressFormat.WEBP, quality, fos);
			}
			bitmap.recycle();// 回收图片所占的内存
			bitmap = null;// 将对象赋值为空
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the method returns null. It deletes the output only when the stream was
			// opened, since otherwise no file was created.
			path = null;
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				file.delete();
			}
		} finally {
			// Covers the case where an exception was thrown before the bitmap was recycled in the
			// try block.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return path;
	}
	/** 图片处理用  把jpg图片处理成webp图片 
	 * @param zip　zip文件路径
	 * @param filelist　需要处理的图片
	 * @return 全部转换成功返回true
	 */
	public static boolean getWebp(String zip,String[] filelist) {
		// Files that already have a .webp twin are skipped. The first conversion that fails zips
		// the untouched .jpg list and returns false.
		for (int i = 0; i < filelist.length; i++) {
			File fileWebp = new File(filelist[i].replace(".jpg", ".webp"));
			if (!fileWebp.exists()) {
				boolean issuccess = Webp.jpg2Webp(filelist[i], filelist[i].replace(".jpg", ".webp"));
				if (!issuccess) {//如果webp对应图片转换失败 按jpg格式打包
					Tool.newzipFiles(zip, filelist);
					return false;
				}
			}
		}
		// The caller's array is rewritten in place to the .webp names before zipping, so after a
		// true result it no longer holds the .jpg paths. An empty array zips nothing and still
		// returns true.
		for (int i = 0; i < filelist.length; i++) {
			filelist[i] = filelist[i].replace(".jpg", ".webp");
		}
		Tool.newzipFiles(zip, filelist);
		return true;
	}
}
