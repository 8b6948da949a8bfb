package com.yn.framework.imageLoader;

import android.widget.AbsListView;

/**
 * Keeps a list's scroll state for the image loader, told by changeState or as the list's scroll
 * listener. When the list comes to rest after a fling, the proxy rebinds its rows, so the images
 * skipped during the fling are loaded.
 */
public class ImageLoaderScrollerObservation implements AbsListView.OnScrollListener {

    private OnListViewProxy mOnListViewProxy;
    private int mState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ImageLoaderScrollerObservation(OnListViewProxy proxy) {
        mOnListViewProxy = proxy;
    }

    public void changeState(int state) {
        int oldState = mState;
        mState = state;
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && oldState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mOnListViewProxy.notifyChangeSet();
        }
    }

    public int getState() {
        return mState;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        changeState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnListViewProxy {
        void notifyChangeSet();
    }
}
