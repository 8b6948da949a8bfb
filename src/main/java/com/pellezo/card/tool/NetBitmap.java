/*
 * Downloads images over HTTP, stores them as JPEG files in the disk cache and shows them in an
 * ImageView. getNetBitmap fetches and decodes one URL. saveNetBitmap writes that bitmap to the
 * path from DiskImageCache and returns the path, or "" on failure. ThreadSetImageView downloads on
 * a new thread only when the cache file is missing, then posts the path to a Handler that decodes
 * the file into the view. getInstance shares one object, so the fields context, path and handler
 * keep the values from the latest call.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pellezo.card.cache.DiskImageCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetBitmap {
	
	/**
	 * Uses 30-second connect and read timeouts and returns null on any exception, or when
	 * BitmapFactory cannot decode the stream.
	 */
	public Bitmap getNetBitmap(String url) {

		Bitmap bitmap = null;
		try {
			URL uri = new URL(url);
			HttpURLConnection urlc = (HttpURLConnection) uri
					.openConnection();
			urlc.setDoInput(true);
			urlc.setConnectTimeout(30 * 1000);
			urlc.setReadTimeout(30 * 1000);
			urlc.connect();
			InputStream is = urlc.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			urlc.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return bitmap;
	}
	/**
	 * 加载远程图片并返回本地地址
	 */
	public String saveNetBitmap(String url) {
		Bitmap bitmap = null;
		BufferedOutputStream bos = null;
		String localPath = "";
		boolean saved = false;
		try {
			// The path comes from the URL, so the same URL always maps to the same cache file. The
			// result is also stored in the shared field path.
			localPath = DiskImageCache.getLocalPathFromUrl(url) + ".jpg";
			path = localPath;
			// The file is opened before the download starts, so a failed download would leave an
			// empty file; the finally block deletes it while saved is false.
			bos = new BufferedOutputStream(new FileOutputStream(new File(localPath)));

			bitmap = getNetBitmap(url);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} else {
				// The finally block still runs here, so the empty file is removed.
				return (path = "");
			}
			saved = true;
			return localPath;
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		} finally {
			// Only the JPEG on disk is kept, so the decoded bitmap is recycled after compressing.
			if (bitmap != null)
				bitmap.recycle();
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
				if (!saved)
					new File(localPath).delete();
			}
		}
		return "";
	}
	
	public static NetBitmap netBitmap = null;
	
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static NetBitmap getInstance() {
		if(netBitmap == null)
			netBitmap = new NetBitmap();
		return netBitmap;
	}
	
	public Context context;
	public String path;
	public Handler handler;
	
	
	public String ThreadSetImageView(final String url, final ImageView imageView,Context context) {
		this.context = context;
		final String localPath = DiskImageCache.getLocalPathFromUrl(url) + ".jpg";
		path = localPath;
		// The handler must exist before the worker thread posts to it
		final Handler localHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// A failed download sends "", and decoding that path yields null, which clears
					// the view.
					String path = (String) msg.obj;
					Bitmap bmp = BitmapFactory.decodeFile(path);
					imageView.setImageBitmap(bmp);
					break;
				}
			}
		};
		handler = localHandler;
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				File file = new File(localPath);
				String result = localPath;
				// Any existing file counts as a cache hit and is used without downloading.
				if(!file.exists()) {
					result = saveNetBitmap(url);
					DebugLog.logd(result);
				}
				Message msg = localHandler.obtainMessage(0, result);
				localHandler.sendMessage(msg);
			}
		}.start();
		
		// Returns the expected cache path right away, before the download finishes.
		return localPath;
	}
	
	
	
}
