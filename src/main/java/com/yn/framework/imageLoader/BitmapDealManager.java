package com.yn.framework.imageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an image file into the bitmap a task asks for, and puts local files into the file cache
 * under the url they were uploaded to.
 */
public class BitmapDealManager {

    /**
     * Decodes the file down to about the task's size, then draws it as the task asks (circle,
     * rounded corners, blur). Null when the file is no image.
     */
    static Bitmap getBitmap(NetworkPhotoTask task, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Util.getSampleSize(path, task.width, task.height);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (task.isGaussianBlur) {
            bitmap = blur(bitmap);
        }
        if (task.isSetRounded) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = round(bitmap, size, size, size / 2f);
        } else if (task.roundedCornersSize > 0) {
            bitmap = round(bitmap, bitmap.getWidth(), bitmap.getHeight(), task.roundedCornersSize);
        }
        return bitmap;
    }

    /**
     * The middle width x height of the bitmap with corners of the given radius (half the side
     * gives a circle); transparent outside.
     */
    private static Bitmap round(Bitmap bitmap, int width, int height, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - width) / 2f, -(bitmap.getHeight() - height) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }

    /**
     * A soft blur: shrunk to an eighth and stretched back with filtering.
     */
    private static Bitmap blur(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Copies a local image into the file cache as the image of url (e.g. after uploading it), so
     * the url is shown without downloading it again. Returns whether it was copied.
     */
    public static boolean saveImageToFileCache(String file, String url) {
        if (StringUtil.isEmpty(file) || !StringUtil.isURL(url)) {
            return false;
        }
        File target = BitmapCacheManager.BITMAP_CACHE_MANAGER.getFile(url);
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            SystemUtil.printlnInfo("image cache failed: " + file + " " + e);
            target.delete();
            return false;
        }
    }

    /**
     * As saveImageToFileCache; the local file is deleted once it is copied.
     */
    public static void saveImageToFileCacheAndDeleteFromFile(String file, String url) {
        if (saveImageToFileCache(file, url)) {
            new File(file).delete();
        }
    }
}
