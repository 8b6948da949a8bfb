/*
 * Card list view that delegates data, selection and row binding to AdapterController and can show
 * a floating section header. setJwSearchBar, or setFloatView directly, builds the header
 * controller. Its listener gets header text for a position from mCacheMap, which setViewData fills
 * as rows are bound. refresh and setAdapter(List) close the header when the list is empty.
 * Selection calls, including the select listener, pass straight through to the controller.
 */
package com.pellezo.card.ui.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;
import com.yn.framework.view.YJNRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片卡列表
 */


public class CardExportListView extends YJNRecyclerView<Card> {

    private AdapterController mAdapterController;
    /**
     * Maps each bound position to its card; a position not yet bound looks up as null.
     */
    private HashMap<Integer, Card> mCacheMap = new HashMap<>();
    private ListViewFloatTitleController mListViewFloatTitleController;

    public CardExportListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mAdapterController = new AdapterController(context, this);
    }

    /**
     * Closes the header when the controller reports no items; otherwise shows the section text of
     * the first visible card for the current sort type.
     */
    public void refresh() {
        if (mListViewFloatTitleController != null) {
            if (getSize() == 0) {
                mListViewFloatTitleController.closeTitleView();
            } else {
                Card card = getItem(mListViewFloatTitleController.getFirstVisibleItem());
                mListViewFloatTitleController.setTitleText(mAdapterController.getFirst(card, mAdapterController.getSortType()));
            }
        }
    }

    /**
     * Besides wiring the search bar, every call builds a new floating header controller through
     * setFloatView.
     */
    public void setJwSearchBar(JwSearchBar jwSearchBar, final boolean showTitle) {
        mAdapterController.setJwSearchBar(jwSearchBar);
        setFloatView(showTitle);
    }

    @Override
    public void setAdapter(List<Card> data) {
        super.setAdapter(data);
        // The emptiness check here uses the base class's getItemCount, while refresh uses the
        // controller's getSize.
        if (mListViewFloatTitleController != null && getItemCount() == 0) {
            mListViewFloatTitleController.closeTitleView();
        }
    }

    /**
     * Each call replaces the header controller with a new one. The context must be an Activity
     * whose layout contains R.id.content1, which holds the header.
     */
    public void setFloatView(final boolean showTitle) {
        ViewGroup contentViewGroup = (ViewGroup) ((Activity) getContext()).findViewById(R.id.content1);
        mListViewFloatTitleController = new ListViewFloatTitleController(this, contentViewGroup, R.layout.holder_item_header);
        mListViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            private TextView titleTextView;

            @Override
            public boolean isResetTitle() {
                return true;
            }

            @Override
            public void setTitle(int position, ViewGroup view) {
                // No cached card means the position has not been bound yet, so the header text is
                // left as it was.
                Card card = mCacheMap.get(position);
                if (view != null && card != null) {
                    // The title view is found once in the first header view supplied, registered
                    // with the controller, then reused.
                    if (titleTextView == null) {
                        titleTextView = (TextView) view.findViewById(R.id.itemTitle);
                        mListViewFloatTitleController.setTitleView(titleTextView);
                    }
                    titleTextView.setText(mAdapterController.getFirst(mCacheMap.get(position), mAdapterController.getSortType()));
                }
            }

            @Override
            public int getHead() {
                return 0;
            }

            @Override
            public boolean isShowTitle() {
                return showTitle;
            }

            @Override
            public String getTitleString(int position) {
                // getFirst may receive null here if the position has not been bound.
                return mAdapterController.getFirst(mCacheMap.get(position), mAdapterController.getSortType());
            }
        });
    }

    public void closeShowTitle() {
        mAdapterController.closeShowTitle();
    }

    public void setStatus(int status) {
        mAdapterController.setStatus(status);
    }

    public void setSearch(boolean type) {
        mAdapterController.setSearch(type);
    }

    public void setCursor(final Cursor cursor) {
        mAdapterController.setCursor(cursor);
    }

    public AdapterController getAdapterController() {
        return mAdapterController;
    }

    public void selectNotAll() {
        mAdapterController.selectNotAll();
    }

    public void selectAll(Map<String, Card> maps, int count) {
        mAdapterController.selectAll(maps, count);
    }

    public int getSelectCount() {
        return mAdapterController.getSelectCount();
    }

    public List<String> getListSelectIds() {
        return mAdapterController.getListSelectId();
    }

    public List<Card> getListSelectCards() {
        return mAdapterController.getListSelectCard();
    }

    public String getSelectId() {
        return mAdapterController.getSelectId();
    }

    /**
     * Passes this class's own OnSelectListener type to the controller, which AddToGroupListView
     * also reuses.
     */
    public void setOnSelectListener(OnSelectListener l) {
        mAdapterController.setOnSelectListener(l);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        mAdapterController.setAdapter(adapter);
    }

    @Override
    protected Object findView(View view) {
        return mAdapterController.findObject(view);
    }

    @Override
    public void setViewData(View view, final int position, final Card data) {
        super.setViewData(view, position, data);
        mAdapterController.setViewData(view, position, data);
        final com.pellezo.card.entity.ViewHolder holder = (com.pellezo.card.entity.ViewHolder) view.getTag();
        // Sets the divider's left margin to 55 dp and keeps its top, right and bottom margins.
        SystemUtil.setMargins(holder.line, SystemUtil.dipTOpx(55.0F),
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).topMargin,
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).rightMargin,
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).bottomMargin);
        // The cache is written after the controller binds the row, so the header reads only cards
        // whose rows have been bound.
        mCacheMap.put(position, data);
    }

    @Override
    public Card getItem(int position) {
        return mAdapterController.getItem(position);
    }

    @Override
    public int getSize() {
        return mAdapterController.getSize();
    }

    public interface OnSelectListener {
        public void onSelect(Card card);
    }
}
