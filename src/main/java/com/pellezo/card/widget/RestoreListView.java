/*
 * Records the first visible position and that row's top offset on every scroll, so that
 * restorePosition can later scroll back to the same spot. The view registers itself as its own
 * scroll listener and passes each event on to any listener a caller has set.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pellezo.card.tool.DebugLog;

public class RestoreListView extends ListView implements AbsListView.OnScrollListener {
    /** 当前第一个可显示的位置 */
    private int firstVisibleItem;
    /** View 的位置 */
    private int top;
    private OnScrollListener mOnScrollListener;

    public RestoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public RestoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public RestoreListView(Context context) {
        super(context);
        onCreate();
    }

    private void onCreate() {
        // Calls the superclass setter because the overridden setOnScrollListener only stores the
        // caller's listener, which keeps this view registered.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        View v = getChildAt(0);
        // The top of child 0 is the pixel offset of the first visible row and is negative when
        // that row is partly scrolled off. It is zero when the list has no children.
        top = (v == null) ? 0 : v.getTop();

        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * <p>
     * Description:恢复当前ListView 最后一次记录的滚动位置
     * </p>
     */
    public void restorePosition() {
        // Position 0 is never restored, and neither is any position at or beyond the current item
        // count, so a list that has shrunk is left alone.
        if (firstVisibleItem > 0 && firstVisibleItem < getCount()) {
            setSelectionFromTop(firstVisibleItem, top);
            DebugLog.logd("RestoreListView", "firstVisibleItem:" + firstVisibleItem + ",top:" + top);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is stored and called from onScroll and onScrollStateChanged rather than
        // registered, so the internal position tracking is not replaced.
        mOnScrollListener = l;
    }

}
