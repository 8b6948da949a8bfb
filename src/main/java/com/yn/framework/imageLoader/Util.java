package com.yn.framework.imageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decoding helpers.
 */
public class Util {

    /**
     * The largest power-of-two BitmapFactory.Options.inSampleSize that keeps the image of this file
     * at least width x height (1 when it is smaller already, or the size is unknown).
     */
    public static int getSampleSize(String fileName, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int sampleSize = 1;
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * The task's image (local file or cached download) as JPEG bytes, decoded down to about a
     * multiple-th of the screen size; null when the file is not on this device.
     */
    public static byte[] getByteFromScreenMultiple(NetworkPhotoTask task, int multiple) {
        if (!BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
            return null;
        }
        File file = BitmapCacheManager.BITMAP_CACHE_MANAGER.getTaskFile(task);
        int[] wh = SystemUtil.getPhoneScreenWH(ContextManager.getContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize(file.getAbsolutePath(), wh[0] / multiple, wh[1] / multiple);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
