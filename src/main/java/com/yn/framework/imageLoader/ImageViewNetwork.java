package com.yn.framework.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * An ImageView that shows the image of a NetworkPhotoTask: at once from the memory cache, else the
 * task's placeholder while the image is loaded in the background. In a recycled list row only the
 * latest task of the view is shown.
 */
public class ImageViewNetwork extends ImageView {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private NetworkPhotoTask mTask;

    public ImageViewNetwork(Context context) {
        super(context);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkPhotoTask getNetworkPhotoTask(String url, int width, int height) {
        return NetworkPhotoTask.build(url, width, height);
    }

    public void setImageParams(NetworkPhotoTask task) {
        mTask = task;
        Bitmap bitmap = task.isGetImageFromCache
                ? BitmapCacheManager.BITMAP_CACHE_MANAGER.getBitmap(task.getKey()) : null;
        if (bitmap != null) {
            showBitmap(task, bitmap);
            return;
        }
        showPlaceholder(task);
        // During a fling no download starts; the list rebinds its rows when it comes to rest.
        if (task.imageLoaderOperationListener != null
                && task.imageLoaderOperationListener.getStatue() == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            return;
        }
        new AccessNetwork().startLoadImage(task, this);
    }

    /**
     * Called on the loader's thread when the task's load has ended; bitmap is null on failure.
     */
    void onLoadFinish(final NetworkPhotoTask task, final Bitmap bitmap) {
        if (bitmap != null && task.onLoaderImageCallback == null) {
            BitmapCacheManager.BITMAP_CACHE_MANAGER.putBitmap(task.getKey(), bitmap);
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (task != mTask) {
                    // The view shows another image by now; its list draws this one when rebound.
                    if (bitmap != null && task.imageLoaderOperationListener != null) {
                        task.imageLoaderOperationListener.notifyChangeSet();
                    }
                } else if (bitmap != null) {
                    showBitmap(task, bitmap);
                }
            }
        });
    }

    private void showPlaceholder(NetworkPhotoTask task) {
        if (task.startDrawId != 0) {
            setImageResource(task.startDrawId);
        } else {
            setImageDrawable(null);
        }
    }

    private void showBitmap(NetworkPhotoTask task, Bitmap bitmap) {
        if (task.isViewAdaptiveImage && getLayoutParams() != null) {
            adaptSize(task, bitmap);
        }
        setImageBitmap(bitmap);
    }

    /**
     * Sizes the view to the image's proportions, fitted into the task's width x height and then
     * enlarged until neither side is below viewMinSize.
     */
    private void adaptSize(NetworkPhotoTask task, Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (task.width > 0 && task.height > 0) {
            float fit = Math.min(task.width / width, task.height / height);
            width *= fit;
            height *= fit;
        }
        float min = Math.min(width, height);
        if (min < task.viewMinSize) {
            width *= task.viewMinSize / min;
            height *= task.viewMinSize / min;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        setLayoutParams(params);
    }
}
