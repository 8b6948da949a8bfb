package com.yn.framework.imageLoader;

import com.yn.framework.system.StringUtil;

/**
 * One image request: where the image comes from, the size it is wanted at and how it is drawn.
 * Sizes are in px.
 */
public class NetworkPhotoTask {

    /**
     * An http(s) address, or an absolute local path.
     */
    public String url;
    /**
     * A local file, read instead of url when isGetImageFromSdCard is set.
     */
    public String fileName;
    public boolean isGetImageFromSdCard;
    /**
     * The wanted size; the image is decoded down to about this size. 0 keeps the image size.
     */
    public int width;
    public int height;
    /**
     * Drawable shown while loading and when the image cannot be had; 0 for none.
     */
    public int startDrawId;
    /**
     * Whether the memory cache is read; false reads the file again (for a file rewritten in place).
     */
    public boolean isGetImageFromCache = true;
    /**
     * Drawn as a circle.
     */
    public boolean isSetRounded;
    /**
     * Radius of rounded corners, 0 for square corners.
     */
    public int roundedCornersSize;
    public boolean isGaussianBlur;
    /**
     * With isViewAdaptiveImage the view takes the image's proportions within width x height,
     * neither side below viewMinSize.
     */
    public boolean isViewAdaptiveImage;
    public int viewMinSize;
    public ImageLoaderOperationListener imageLoaderOperationListener;
    public OnLoaderImageCallback onLoaderImageCallback;

    public static NetworkPhotoTask build() {
        return new NetworkPhotoTask();
    }

    public static NetworkPhotoTask build(String url, int width, int height) {
        NetworkPhotoTask task = new NetworkPhotoTask();
        task.url = url;
        task.width = width;
        task.height = height;
        return task;
    }

    /**
     * The local file to read (fileName, or url when it is a local path), or null for a remote url.
     */
    String getLocalPath() {
        if (isGetImageFromSdCard) {
            return fileName;
        }
        return StringUtil.isLocalFile(url) ? url : null;
    }

    /**
     * Where the image comes from: the local path or the url.
     */
    String getSource() {
        String path = getLocalPath();
        return path != null ? path : url;
    }

    /**
     * The memory-cache key: the source together with everything that changes the drawn bitmap.
     */
    String getKey() {
        return getSource() + "@" + width + "x" + height + (isSetRounded ? "o" : "") + "r" + roundedCornersSize
                + (isGaussianBlur ? "b" : "");
    }
}
