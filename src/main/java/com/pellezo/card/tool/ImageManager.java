/*
 * Serves bitmaps for remote image views from a memory cache, a disk cache, or a fresh download.
 * Views asking for the same path wait in a shared set, and when a download finishes the listener
 * caches the bitmap and hands it to each of them. Both maps are synchronized maps shared between
 * callers and the download listener.
 */
package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.task.ImageDownloadTask;
import com.pellezo.card.view.RemoteImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageManager {

	private static final String ARECORD_CACHE_DIR = PictureStorage.ARECORD_CACHE_DIR;

	private static ImageManager instance;
	static {
		File cacheDir = new File(ARECORD_CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Stores a non-null bitmap in memory, then notifies and clears every view waiting on that
	 * path. Views are notified even when the bitmap is null.
	 */
	private ImageDownloadTask.OnImageDownloadListener mOnImageDownloadListener = new ImageDownloadTask.OnImageDownloadListener() {		
		@Override
		public void onDownloadProgressUpdate(int percent) {
			
		}
		
		@Override
		public void onDownloadFinish(String path, File file, Bitmap bmp) {
			if (bmp != null) {
				//存入软引用
				bitmapStore.put(path, new SoftReference<Bitmap>(bmp));
			}
		
			if (messageStore.containsKey(path)) {
				Set<RemoteImageView> set = messageStore.get(path);
				for (RemoteImageView mRemoteImageView : set) {
					mRemoteImageView.handleRemoteImageView(path, bmp);
				}						
				// Removing the entry makes the next request for this path start a new waiter set.
				messageStore.remove(path);
			}
		}
	};

	/**
	 * Soft references can be cleared by the garbage collector under memory pressure, so an entry
	 * may exist with no bitmap in it.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapStore = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	//存储指定 url 对应的所有 RemoteImageView
	private Map<String, Set<RemoteImageView>> messageStore = Collections
			.synchronizedMap(new HashMap<String, Set<RemoteImageView>>());
	
	private ImageManager() {		
   }

	public synchronized static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

    public void obtainRemoteBitmap(String url, RemoteImageView mRemoteImageView) {
    	startDownloadTask(url, mRemoteImageView);
    }

	public Bitmap obtainCacheBitmap(String path) {
		Bitmap result = null;

		if (bitmapStore.containsKey(path)) {
			// A cleared reference returns null, and the lookup then falls through to the disk
			// file.
			result = bitmapStore.get(path).get();
			if (result != null) {
				return result;
			}
		}
		File cacheFile = getCacheFile(path);
		if (cacheFile.exists()) {
			// A bitmap read from disk is returned but not added to the memory map.
			result = getBitmapFromFile(cacheFile);
		}
		return result;
	}

	private void startDownloadTask(String path, RemoteImageView mRemoteImageView) {
    	
		// A duplicate view for the same path is ignored by the HashSet. A new task is still
		// created on each call.
		Set<RemoteImageView> set = messageStore.get(path);
		if (set != null) {
			set.add(mRemoteImageView);
		} else {
			Set<RemoteImageView> mSet = new HashSet<RemoteImageView>();
			mSet.add(mRemoteImageView);
			messageStore.put(path, mSet);
		}
		
		ImageDownloadTask mImageDownloadTask = new ImageDownloadTask(path,
				getCacheFile(path));
		mImageDownloadTask.setmOnImageDownloadListener(mOnImageDownloadListener);
		mImageDownloadTask.execute();
	}

	private File getCacheFile(String path) {
		// The file name is the decimal hashCode of the path, which may be negative, such as
		// "-1234567".
		return new File(ARECORD_CACHE_DIR + path.hashCode());
	}

	private Bitmap getBitmapFromFile(File file) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory
					.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			bmp = null;
			DebugLog.logd(e.getMessage());
		}
		return bmp;
	}
}
