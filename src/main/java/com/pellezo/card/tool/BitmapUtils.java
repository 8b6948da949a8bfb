package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellezo.card.app.JwApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading pictures small enough to show or send, and saving them for upload.
 */
public class BitmapUtils {

	/** Pictures are decoded at most this many pixels on their longer side. */
	private static final int MAX_SIDE = 1280;
	private static final int SAVE_QUALITY = 80;

	private static Bitmap sAlphaBitmap;

	/**
	 * A shared one-pixel, fully transparent alpha-only bitmap.
	 */
	public static synchronized Bitmap getAlphaBitmap() {
		if (sAlphaBitmap == null) {
			sAlphaBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		return sAlphaBitmap;
	}

	/**
	 * Decodes the picture at most MAX_SIDE pixels on its longer side, then lowers the JPEG quality
	 * step by step (not below 10) until the picture takes at most maxKb kilobytes, and returns
	 * that version. Null when the file does not decode.
	 */
	public static Bitmap getImage(String path, int maxKb) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (result == null) {
			return bitmap;
		}
		bitmap.recycle();
		return result;
	}

	/**
	 * Writes the bitmap as a JPEG into the app's cache folder and returns the file; null for a
	 * null bitmap or when the file cannot be written.
	 */
	public static File saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(JwApplication.getAppContext().getCacheDir(), Tool.nowTime() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, out);
			return file;
		} catch (IOException e) {
			DebugLog.logd("BitmapUtils", "saveBitmap failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
