package com.pellezo.card.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives ImageLoader's results on the main thread.
 */
public abstract class ImageLoaderHandler extends Handler {

	static final int MSG_IMAGE_LOADED = 1;

	public ImageLoaderHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_IMAGE_LOADED) {
			Object[] result = (Object[]) msg.obj;
			handleImageLoaded((String) result[0], (Bitmap) result[1]);
		}
	}

	/**
	 * The image of url, or null when it could not be downloaded or decoded. The return value
	 * tells whether the result was used.
	 */
	protected abstract boolean handleImageLoaded(String url, Bitmap bitmap);
}
