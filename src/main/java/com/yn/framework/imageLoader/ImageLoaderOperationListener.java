package com.yn.framework.imageLoader;

/**
 * The list a loading image belongs to. While it flings (getStatue() is SCROLL_STATE_FLING) no new
 * download starts; when a load ends after its row was rebound to another image, the loader calls
 * notifyChangeSet so the rows are bound again (from the memory cache).
 */
public interface ImageLoaderOperationListener {
    void notifyChangeSet();

    /**
     * The list's scroll state (AbsListView.OnScrollListener.SCROLL_STATE_*).
     */
    int getStatue();
}
