package com.pellezo.card.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WebP encoding of card pictures before upload, on the platform's WebP encoder.
 */
public class Webp {

	/** The quality WebpImage uses for pictures narrower than 1200 px. */
	private static final int QUALITY = 75;

	/**
	 * The bitmap as WebP bytes at the given quality (0 to 100).
	 */
	public static byte[] nativeEncodeBitmap(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
		return out.toByteArray();
	}

	/**
	 * Writes the JPEG at jpgPath as a WebP file at webpPath. False when the JPEG does not decode
	 * or the WebP file cannot be written.
	 */
	public static boolean jpg2Webp(String jpgPath, String webpPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(jpgPath);
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(webpPath);
			return bitmap.compress(Bitmap.CompressFormat.WEBP, QUALITY, out);
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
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
