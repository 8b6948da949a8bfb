/*
 * Downloads one image over HTTP on a background thread, buffers it either in memory or in a cache
 * file, and decodes it into a Bitmap scaled to the screen density. The constructor picks the mode:
 * a null cache file means memory-only. doInBackground copies the stream in 1 KB chunks and
 * publishes a percentage when the server reports a length. onProgressUpdate and onPostExecute then
 * pass the progress and the result to the listener on the main thread. The result is null on any
 * failure, and the callbacks are skipped if no listener is set.
 */
package com.pellezo.card.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<File, Integer, Bitmap> {
	public interface OnImageDownloadListener {
		void onDownloadProgressUpdate(int progress);

		void onDownloadFinish(String type, File cachePath, Bitmap bitmap);
	}

	private String url;
	private File cacheFile;

	private OnImageDownloadListener mOnImageDownloadListener;

	/**
	 * Set once in the constructor and read in doInBackground to choose between a byte array and
	 * cacheFile.
	 */
	private boolean isMemOnly;

	public ImageDownloadTask(String url, File cacheFile) {
		this.url = url;
		this.cacheFile = cacheFile;
		this.isMemOnly = (cacheFile == null);
	}

	@Override
	protected Bitmap doInBackground(File... params) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			int contentLength;
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			contentLength = conn.getContentLength();
			bis = new BufferedInputStream(conn.getInputStream());
			int readCount;

			ByteArrayOutputStream bargb = null;
			if (isMemOnly) {
				// getContentLength returns -1 when the length is unknown, so the buffer then
				// starts at 32 bytes and grows as it is written.
				bargb = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 32);
				bos = new BufferedOutputStream(bargb);
			} else {
				bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
			}

			byte[] buffer = new byte[1024];
			int downloadLen = 0;
			while ((readCount = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readCount);
				if (contentLength > 0) {
					downloadLen += readCount;
					// Integer percent of bytes read so far, for example 51200 of 102400 bytes
					// gives 50; no progress is sent when the length is unknown.
					publishProgress(downloadLen * 100 / contentLength);
				}
			}
			// Flushing pushes the buffered tail into the array or file before decoding, so the
			// decoder does not see truncated data.
			bos.flush();

			if (isMemOnly) {
				bitmap = decodeBitmap(bargb.toByteArray());
			} else {
				bitmap = decodeBitmap(cacheFile);
			}
		} catch (Exception e) {
			DebugLog.logd(e.getMessage());
		} catch (OutOfMemoryError oome) {
			DebugLog.logd(oome.getMessage());
		} finally {
			// The connection and both streams are released on every path, and errors from close
			// are ignored.
			if (conn != null) {
				conn.disconnect();
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (mOnImageDownloadListener != null) {
			// The URL is passed as the listener's first argument, along with the cache file, which
			// is null in memory-only mode.
			mOnImageDownloadListener.onDownloadFinish(this.url, this.cacheFile, result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mOnImageDownloadListener != null) {
			mOnImageDownloadListener.onDownloadProgressUpdate(values[0]);
		}
	}

	/**
	 * Decodes at the device's densityDpi with scaling on, so every decode path gets the same
	 * density handling.
	 */
	private BitmapFactory.Options getDecodeBitmapOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		DisplayMetrics dm = JwApplication.mContext.getResources().getDisplayMetrics();
		opts.inTargetDensity = dm.densityDpi;
		opts.inScaled = true;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}

	private Bitmap decodeBitmap(File file) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), getDecodeBitmapOptions());
		} catch (OutOfMemoryError oome) {
			DebugLog.logd(oome.getMessage());
		}
		return bitmap;
	}

	private Bitmap decodeBitmap(byte[] argb) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(argb, 0, argb.length, getDecodeBitmapOptions());
		} catch (OutOfMemoryError oome) {
			DebugLog.logd(oome.getMessage());
		}
		return bitmap;
	}

	public OnImageDownloadListener getmOnImageDownloadListener() {
		return mOnImageDownloadListener;
	}

	public void setmOnImageDownloadListener(OnImageDownloadListener mOnImageDownloadListener) {
		this.mOnImageDownloadListener = mOnImageDownloadListener;
	}

}
