package com.yn.framework.imageLoader;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotating and scaling bitmaps.
 */
public class ImageUtil {

    /**
     * The bitmap turned clockwise by degrees (the same bitmap for a whole turn).
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
        return adjustPhotoZoom(bitmap, 1, degrees);
    }

    /**
     * The bitmap shrunk by zoom (2 gives half the width and height) and turned clockwise by
     * degrees.
     */
    public static Bitmap adjustPhotoZoom(Bitmap bitmap, float zoom, int degrees) {
        if (zoom == 1 && degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1 / zoom, 1 / zoom);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
