package com.pellezo.card.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pellezo.card.tool.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots, saving bitmaps, and camera preview frames for the QR scanner.
 */
public class ImageUtils {

	/**
	 * Draws the activity's whole window into the file as a PNG. Nothing is written while the
	 * window has no size yet.
	 */
	public static void shoot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		storeImage(bitmap, file);
		bitmap.recycle();
	}

	/**
	 * Writes the bitmap to the file as a PNG, replacing what was there. A null bitmap writes
	 * nothing; write errors are only logged.
	 */
	public static void storeImage(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DebugLog.logd("ImageUtils", "storeImage failed", e);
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

	/**
	 * The luminance (Y) plane of a width x height preview frame in YUV (NV21) as a binary bitmap
	 * for zxing. Only the first width * height bytes are read.
	 */
	public static BinaryBitmap YUVLtoJPEG(byte[] data, int width, int height) {
		return new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
	}
}
