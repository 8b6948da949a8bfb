package com.pellezo.card.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads QR codes with zxing, on the calling thread. Every method gives null when no code is
 * found.
 */
public class QRCodeDecoder {

	/** Pictures read from a file are scaled down to at most this many pixels on a side. */
	private static final int MAX_SIDE = 1024;

	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	static {
		HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	public static Result syncDecodeQRCodeResult(BinaryBitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		MultiFormatReader reader = new MultiFormatReader();
		try {
			return reader.decode(bitmap, HINTS);
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	public static String syncDecodeQRCode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Result result = syncDecodeQRCodeResult(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels))));
		return result == null ? null : result.getText();
	}

	public static String syncDecodeQRCode(String picturePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return syncDecodeQRCode(BitmapFactory.decodeFile(picturePath, options));
	}

	public static String getStringFromQRCode(Bitmap bitmap) {
		return syncDecodeQRCode(bitmap);
	}
}
