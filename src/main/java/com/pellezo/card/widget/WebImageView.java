/*
 * An image view that loads a network image by filling in a NetworkPhotoTask and handing it to the
 * parent view through setImageParams. Every loadImage overload funnels into the seven-argument
 * one, supplying a placeholder drawable, sizes in dp and a corner size. The last url passed is
 * kept for getImageUrl.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pellezo.card.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.SystemUtil;

/**
 * 网络图片显示控件
 */
public class WebImageView extends YNImageView {

    public WebImageView(Context context) {
        this(context, null);
    }

    public WebImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void loadImage(String url, int w, int h) {
        loadImage(url, null, null, w, h);
    }

    public void loadImage(String url, int w, int h, int defaultR) {
        loadImage(url, null, null, w, h, R.drawable.d_touxiang, -1);
    }

    public void loadImage(String url, DisplayImageOptions options, ImageLoadingListener al, int w, int h) {
        loadImage(url, options, al, w, h, R.drawable.chat_defaultpic, -1);
    }

    public void loadImage(String url, DisplayImageOptions options, ImageLoadingListener al, int w, int h, int size) {
        loadImage(url, options, al, w, h, R.drawable.chat_defaultpic, size);
    }

    public void loadImage(String url, DisplayImageOptions options, ImageLoadingListener al, int w, int h, int dw,
            int size) {
        NetworkPhotoTask pt = NetworkPhotoTask.build();
        mImageUrl = url;
        pt.startDrawId = dw;
        // Sizes arrive in dp and are converted to pixels here.
        pt.height = SystemUtil.dipTOpx(h);
        pt.width = SystemUtil.dipTOpx(w);
        // A positive corner size also switches on adaptive sizing with an 80 dp minimum view size.
        if (size > 0) {
            pt.viewMinSize = SystemUtil.dipTOpx(80.0F);
            pt.isViewAdaptiveImage = true;
        }
        pt.roundedCornersSize = SystemUtil.dipTOpx(size);
        pt.url = mImageUrl;
        this.setImageParams(pt);
    }

    public void loadImage(String url, DisplayImageOptions options) {
        // Before the view is laid out its width or height is 0, so 200 dp is used in its place.
        loadImage(url, getWidth() == 0 ? 200 : pxToDp(getWidth()), getHeight() == 0 ? 200 : pxToDp(getHeight()), -1);
    }

    public void loadImage(String url) {
        // Passes 0 as the placeholder drawable id.
        loadImage(url, null, null, getWidth() == 0 ? 200 : pxToDp(getWidth()), getHeight() == 0 ? 200 : pxToDp(getHeight()), 0,
                -1);
    }

    private int pxToDp(int px) {
        // Divides by screen density and rounds, so 300 px at density 1.5 gives 200 dp.
        return Math.round(px / getResources().getDisplayMetrics().density);
    }

    protected String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

}
