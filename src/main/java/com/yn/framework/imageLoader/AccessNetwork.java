package com.yn.framework.imageLoader;

import android.graphics.Bitmap;

import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images on background threads: a local file is used as it is; a url is downloaded once
 * into the file cache and read from there afterwards.
 */
public class AccessNetwork {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Gets the task's image file in the background and hands its path to
     * task.onLoaderImageCallback (on that background thread). Nothing is called when the image
     * cannot be had.
     */
    public void startLoadImage(NetworkPhotoTask task) {
        startLoadImage(task, null);
    }

    /**
     * As startLoadImage(task); the bitmap (from the task's callback, or else decoded and drawn as
     * the task asks) is then handed to the view, null when the image cannot be had.
     */
    void startLoadImage(final NetworkPhotoTask task, final ImageViewNetwork view) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = getFile(task);
                    if (file != null) {
                        if (task.onLoaderImageCallback != null) {
                            bitmap = task.onLoaderImageCallback.onCallback(file.getAbsolutePath());
                        } else if (view != null) {
                            bitmap = BitmapDealManager.getBitmap(task, file.getAbsolutePath());
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    SystemUtil.printlnInfo("image load failed: " + task.getSource() + " " + e);
                }
                if (view != null) {
                    view.onLoadFinish(task, bitmap);
                }
            }
        });
    }

    /**
     * The task's image file, downloading a url that is not cached yet; null when there is none.
     */
    static File getFile(NetworkPhotoTask task) throws Exception {
        if (StringUtil.isEmpty(task.getSource())) {
            return null;
        }
        BitmapCacheManager manager = BitmapCacheManager.BITMAP_CACHE_MANAGER;
        File file = manager.getTaskFile(task);
        if (manager.isFileExit(task)) {
            return file;
        }
        if (task.getLocalPath() != null || !StringUtil.isURL(task.url)) {
            return null;
        }
        return download(task.url, file) ? file : null;
    }

    /**
     * Downloads url into target, through a temporary file so a broken download leaves no file.
     */
    private static boolean download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        File temp = new File(target.getParentFile(), target.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SystemUtil.printlnInfo("image download " + connection.getResponseCode() + ": " + url);
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.length() > 0 && temp.renameTo(target);
        } finally {
            connection.disconnect();
            temp.delete();
        }
    }
}
