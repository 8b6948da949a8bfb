/*
 * Crops a JPEG file to a screen-relative region and converts the crop to RGB bytes. It runs those
 * bytes through native JwLocalOCR.getImages and returns the second image it produces as a Bitmap.
 * Returns null when region decoding fails or fewer than two images come back.
 */
package com.pellezo.card.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.pellezo.card.tool.DensityUtil;
import com.pellezo.card.tool.PicUtil;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

import java.io.IOException;

public class OCRUtil {
	public static Bitmap dealBitamp(String filePath) throws IOException, JNIException {
		Context context = ContextManager.getContext();
		int[] scale = SystemUtil.getPhoneScreenWH(context);
		int mScreenWidth = scale[0];
		int mScreenHeight = scale[1];
		Bitmap bitmap = null;

		// Margins are converted from dp to pixels and then made into fractions of the screen.
		// Ratios built from the screen height are later applied to the image width, and the one
		// built from the screen width to the image height.
		double top = DensityUtil.getInstance(context).dip2px(30.0f);
		double left = DensityUtil.getInstance(context).dip2px(30.0f);
		double width = DensityUtil.getInstance(context).dip2px(80.0f);
		double top_ = top / mScreenWidth;
		double left_ = left / mScreenHeight;
		double width_ = width / mScreenHeight;
		// For example, if dip2px yields 90, 90 and 240 on a 1080x1920 screen, left_ is 0.046875
		// and width_ is 0.125. height_ is then 1 - 0.125 - 0.09375 = 0.78125, and width_2 is about
		// 0.833.
		double height_ = 1 - width_ - left_ - left_;
		double width_2 = 1 - top_ - top_;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A bounds-only decode gives outWidth and outHeight without loading pixels.
		// inJustDecodeBounds is reset before decodeRegion so the same options produce real pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, false);
		Rect rect = new Rect();
		// With a 4000x3000 image and the ratios above, the region spans x from 187 to 3312, and y
		// from about 250 to about 2750.
		rect.left = (int) (options.outWidth * left_);
		rect.right = rect.left + (int) (options.outWidth * height_);
		rect.top = (int) (options.outHeight * top_);
		rect.bottom = rect.top + (int) (options.outHeight * width_2);
		options.inJustDecodeBounds = false;
		bitmap = decoder.decodeRegion(rect, options);
		decoder.recycle();
		if (bitmap == null) {
			return null;
		}
		int imageH = bitmap.getHeight();
		int imageW = bitmap.getWidth();

		// The RGB bytes are taken before the bitmap is recycled, because after recycling its
		// pixels can no longer be read.
		byte[] data = PicUtil.ARGBtoRGB(bitmap);
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
		// pReal is false, so no real image is requested. Only index 1 of the result is used.
		ProImage[] images = JwLocalOCR.getImages(3, 60f, 0, 0, 1, 1, imageW, imageH, data, false);
		bitmap = null;
		if (images != null && images.length > 1) {
			ProImage image = images[1];
			bitmap = PicUtil.rgb2argb(image.img, image.width, image.height);
		}
		return bitmap;
	}
}
