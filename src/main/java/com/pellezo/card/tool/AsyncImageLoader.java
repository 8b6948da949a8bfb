/*
 * Loads image files into small bitmaps on one background thread and hands each result back on the
 * thread that built the loader. loadBitmap queues a task and wakes the worker. The worker drains
 * the queue, decodes each file and posts it to the handler, which calls that task's callback. quit
 * ends the worker loop.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

public class AsyncImageLoader {
	private ArrayList<Task> tasks = new ArrayList<Task>();
	private boolean isLoop = true;
	private Thread workThread = null;
	private Handler handler;
	public static final int MSG_TAG_FINISHED = 1;
	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
		// Built in the constructor, so the Handler binds to the constructing thread's Looper and
		// callbacks run there, not on the worker.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TAG_FINISHED:
					Task task = (Task) msg.obj;
					task.callabck.imageLoaded(task.path, task.bitmap);
					break;
				}
			}
		};
		workThread = new Thread() {
			public void run() {
				while (isLoop) {
					while (isLoop) {
						Task task;
						// Inside the anonymous Thread, this is workThread itself, the same monitor
						// loadBitmap and quit lock on, so queue access, wait and notify share one
						// lock.
						synchronized (this) {
							if (tasks.isEmpty()) {
								break;
							}
							task = tasks.remove(0);
						}
						// Each file is decoded to fit 80 dp in both dimensions, converted to
						// pixels for this device.
						task.bitmap = PicUtil.optimizeBitmapByFile(new File(
								task.path), DensityUtil.getInstance(
								AsyncImageLoader.this.context).dip2px(80),
								DensityUtil.getInstance(
										AsyncImageLoader.this.context).dip2px(
										80), false);
						Message msg = Message.obtain(
								AsyncImageLoader.this.handler, MSG_TAG_FINISHED,
								task);
						msg.sendToTarget();
					}
					if (!isLoop) {
						break;
					}
					synchronized (this) {
						try {
							// Rechecks the queue under the lock so a task added between draining
							// and waiting is not missed.
							if (tasks.isEmpty()) {
								this.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		workThread.start();

	}

	/**
	 * Always returns null; the bitmap arrives only through callback.imageLoaded, on the handler's
	 * thread.
	 */
	public Bitmap loadBitmap(String path, ImageLoadedCallback callback) {
		Task task = new Task();
		task.path = path;
		task.callabck = callback;
		synchronized (workThread) {
			tasks.add(task);
			workThread.notify();
		}
		return null;
	}

	/**
	 * Clears the flag and wakes a waiting worker so it sees isLoop false and exits; a task already
	 * being decoded still finishes and is delivered.
	 */
	public void quit() {
		isLoop = false;
		synchronized (workThread) {
			workThread.notify();
		}
	}

	private class Task {
		private String path;
		private ImageLoadedCallback callabck;
		private Bitmap bitmap;
	}
}
