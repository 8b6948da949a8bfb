/*
 * Card list for a collection screen that binds rows through an AdapterController and hides the
 * divider under the last row. Unlike the other card lists, it passes null as the controller's
 * second argument and sets up no floating header.
 */
package com.pellezo.card.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.view.YJNRecyclerView;

import java.util.HashMap;

public class CollectListView extends YJNRecyclerView<Card> {

    private AdapterController mAdapterController;
    private HashMap<Integer, Card> mCacheMap = new HashMap<Integer, Card>();

    public CollectListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mAdapterController = new AdapterController(context, null);
    }

    public void setJwSearchBar(JwSearchBar jwSearchBar) {
        mAdapterController.setJwSearchBar(jwSearchBar);
    }

    public void setCursor(final Cursor cursor) {
        mAdapterController.setCursor(cursor);
    }

    public AdapterController getAdapterController() {
        return mAdapterController;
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
    public void setViewData(View view, int position, Card data) {
        super.setViewData(view, position, data);
        mAdapterController.setViewData(view, position, data);
        com.pellezo.card.entity.ViewHolder holder = (com.pellezo.card.entity.ViewHolder) view.getTag();

        // The last row is found with the controller's count: with 5 cards, position 4 hides its
        // divider. Both branches set visibility, so a holder reused from the last row gets its
        // line back.
        if (position == getSize() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        mCacheMap.put(position, data);
    }

    /**
     * Items and the count come from the controller, so the last-row check above uses the same
     * source.
     */
    @Override
    public Card getItem(int position) {
        return mAdapterController.getItem(position);
    }

    @Override
    public int getSize() {
        return mAdapterController.getSize();
    }
}
