package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;

import com.yn.framework.imageLoader.ImageViewNetwork;

/**
 * Image view of the framework's layouts; loads its picture through ImageViewNetwork.
 */
public class YNImageView extends ImageViewNetwork {

    public YNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
