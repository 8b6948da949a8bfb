package com.pellezo.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that ImageManager fills once the picture of a url is downloaded.
 */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by ImageManager with the downloaded bitmap of path; a failed download (null) leaves
     * the current picture.
     */
    public void handleRemoteImageView(String path, Bitmap bmp) {
        if (bmp != null) {
            setImageBitmap(bmp);
        }
    }
}
