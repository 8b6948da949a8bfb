package com.yn.framework.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A section title floating over the top of a list (an AbsListView or a RecyclerView with a
 * LinearLayoutManager): it shows the section of the first visible row, and the next section's
 * first row pushes it up as it scrolls in. The title view is inflated from layoutId into
 * contentView (a FrameLayout holding the list), or into the list's parent when contentView is
 * null; the operation listener fills it.
 */
public class ListViewFloatTitleController {

    private View mListView;
    private ViewGroup mContentView;
    private int mLayoutId;
    private ViewGroup mTitleView;
    private TextView mTitleTextView;
    private OperationListener mOperationListener;
    private int mFirstVisibleItem;
    private String mShownTitle;

    public ListViewFloatTitleController(View listView, ViewGroup contentView, int layoutId) {
        mListView = listView;
        mContentView = contentView;
        mLayoutId = layoutId;
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    onFirstVisible(firstVisibleItem);
                }
            });
        } else if (listView instanceof RecyclerView) {
            ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        onFirstVisible(((LinearLayoutManager) manager).findFirstVisibleItemPosition());
                    }
                }
            });
        }
    }

    public void setOperationListener(OperationListener listener) {
        mOperationListener = listener;
    }

    /**
     * The TextView that setTitleText writes to.
     */
    public void setTitleView(TextView titleView) {
        mTitleTextView = titleView;
    }

    public void setTitleText(String text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    /**
     * The data position (list headers not counted) of the first visible row at the last scroll.
     */
    public int getFirstVisibleItem() {
        return mFirstVisibleItem;
    }

    /**
     * Hides the floating title until the next scroll shows it again.
     */
    public void closeTitleView() {
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    private void onFirstVisible(int firstVisibleItem) {
        if (mOperationListener == null || firstVisibleItem < 0) {
            return;
        }
        int position = firstVisibleItem - mOperationListener.getHead();
        mFirstVisibleItem = Math.max(position, 0);
        if (position < 0 || !mOperationListener.isShowTitle()) {
            closeTitleView();
            return;
        }
        ViewGroup titleView = getTitleView();
        if (titleView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        String title = mOperationListener.getTitleString(position);
        if (mOperationListener.isResetTitle() || mShownTitle == null || !mShownTitle.equals(title)) {
            mShownTitle = title;
            mOperationListener.setTitle(position, titleView);
        }
        titleView.setTranslationY(getListTop() + getPushOffset(position, titleView));
    }

    /**
     * How far the title is pushed up (a negative offset) by the row below the first one when that
     * row starts another section and reaches into the title.
     */
    private float getPushOffset(int position, View titleView) {
        if (!(mListView instanceof ViewGroup) || ((ViewGroup) mListView).getChildCount() < 2) {
            return 0;
        }
        View next = ((ViewGroup) mListView).getChildAt(1);
        String title = mOperationListener.getTitleString(position);
        String nextTitle = mOperationListener.getTitleString(position + 1);
        if (nextTitle == null || nextTitle.equals(title) || next.getTop() >= titleView.getHeight()) {
            return 0;
        }
        return next.getTop() - titleView.getHeight();
    }

    /**
     * The list's top inside the view holding the title.
     */
    private int getListTop() {
        int[] list = new int[2];
        int[] parent = new int[2];
        mListView.getLocationInWindow(list);
        ((View) mTitleView.getParent()).getLocationInWindow(parent);
        return list[1] - parent[1];
    }

    private ViewGroup getTitleView() {
        if (mTitleView == null) {
            ViewGroup parent = mContentView != null ? mContentView : (ViewGroup) mListView.getParent();
            if (parent == null) {
                return null;
            }
            View view = LayoutInflater.from(mListView.getContext()).inflate(mLayoutId, parent, false);
            if (view instanceof ViewGroup) {
                mTitleView = (ViewGroup) view;
            } else {
                // The listener is handed a ViewGroup, so a single-view layout gets a frame.
                mTitleView = new FrameLayout(mListView.getContext());
                mTitleView.addView(view);
                mTitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            parent.addView(mTitleView);
        }
        return mTitleView;
    }

    public interface OperationListener {
        /**
         * Whether setTitle is called on every scroll.
         */
        boolean isResetTitle();

        /**
         * Fills the title view for the section of the row at position.
         */
        void setTitle(int position, ViewGroup view);

        /**
         * The number of list header rows before the first data row.
         */
        int getHead();

        boolean isShowTitle();

        /**
         * The section title of the row at position; rows with the same title share a section.
         */
        String getTitleString(int position);
    }
}
