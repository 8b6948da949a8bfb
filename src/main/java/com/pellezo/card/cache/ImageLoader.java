package com.pellezo.card.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellezo.card.tool.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread: an image already in DiskImageCache is read from there,
 * otherwise it is downloaded into it first. The bitmap, decoded at most the given size, goes to
 * the handler with its URL.
 */
public class ImageLoader {

	private static final int DEFAULT_MAX_SIDE = 1024;
	private static final int TIMEOUT = 30 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public static void start(String url, ImageLoaderHandler handler) {
		start(url, DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE, handler);
	}

	public static void start(final String url, final int maxWidth, final int maxHeight,
			final ImageLoaderHandler handler) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = new File(DiskImageCache.getLocalPathFromUrl(url));
					if (!file.exists()) {
						download(url, file);
					}
					bitmap = decode(file.getAbsolutePath(), maxWidth, maxHeight);
				} catch (IOException e) {
					DebugLog.logd("ImageLoader", "load failed: " + url, e);
				} catch (OutOfMemoryError e) {
					DebugLog.logd("ImageLoader", "load failed: " + url, e);
				}
				handler.sendMessage(handler.obtainMessage(ImageLoaderHandler.MSG_IMAGE_LOADED,
						new Object[] { url, bitmap }));
			}
		});
	}

	/**
	 * Downloads into a temporary file that is renamed when complete, so a broken download never
	 * stands in the cache.
	 */
	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		File temp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				throw new IOException("cannot move " + temp + " to " + file);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			temp.delete();
			connection.disconnect();
		}
	}

	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
