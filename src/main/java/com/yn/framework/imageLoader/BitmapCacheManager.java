package com.yn.framework.imageLoader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.yn.framework.system.ContextManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The image caches: decoded bitmaps in memory (an eighth of the heap, least recently used first
 * out) and downloaded files in the app's cache directory, one file per url.
 */
public class BitmapCacheManager {

    public static final BitmapCacheManager BITMAP_CACHE_MANAGER = new BitmapCacheManager();

    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapCacheManager() {
        int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Whether the task's image is on this device: its local file, or the cached download of its
     * url.
     */
    public boolean isFileExit(NetworkPhotoTask task) {
        String path = task.getLocalPath();
        File file = path != null ? new File(path) : task.url == null ? null : getFile(task.url);
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * The task's image file on this device, whether present or not: its local file, or the cache
     * file of its url.
     */
    File getTaskFile(NetworkPhotoTask task) {
        String path = task.getLocalPath();
        return path != null ? new File(path) : getFile(task.url);
    }

    /**
     * The cache file of a url (named by the url's MD5).
     */
    File getFile(String url) {
        File dir = new File(ContextManager.getContext().getCacheDir(), "image");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, md5(url));
    }

    Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(value.hashCode());
        }
    }
}
