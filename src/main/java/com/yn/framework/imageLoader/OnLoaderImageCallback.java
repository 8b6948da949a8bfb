package com.yn.framework.imageLoader;

import android.graphics.Bitmap;

/**
 * Hears, on the loader's background thread, the local file of a loaded image. The returned bitmap
 * is shown in the task's view when there is one; callers without a view return null.
 */
public interface OnLoaderImageCallback {
    Bitmap onCallback(String filePath);
}
