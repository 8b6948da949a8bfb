package com.pellezo.card.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A fast approximation of a gaussian blur: three box blur passes in each direction, on the
 * pixels in Java.
 */
public class Blur {

	/**
	 * A blurred copy of the bitmap; radius is in pixels, and below 1 the copy is not blurred.
	 * Null gives null.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, r, 1, w);
			boxBlur(buffer, pixels, h, w, r, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box blur pass along lines of length len, lines lines in all; step is the distance
	 * between neighbours on a line and lineStep the distance between line starts. The window
	 * is clamped at the line ends.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		int size = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, len) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
				int add = in[start + clamp(i + r + 1, len) * step];
				int remove = in[start + clamp(i - r, len) * step];
				a += (add >>> 24) - (remove >>> 24);
				red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
