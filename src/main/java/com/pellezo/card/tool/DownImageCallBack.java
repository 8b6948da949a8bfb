/*
 * Reports a downloaded bitmap, or an integer error code on failure.
 */
package com.pellezo.card.tool;

import android.graphics.Bitmap;

public interface DownImageCallBack {
    public void onSuccess(Bitmap bitmap);
    public void onFail(int errorCode);
}
