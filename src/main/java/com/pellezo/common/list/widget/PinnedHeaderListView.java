package com.pellezo.common.list.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellezo.common.list.adapter.IndexerListAdapter;

/**
 * ListView that, over an IndexerListAdapter with pinned headers enabled, keeps the title of the
 * section at the top drawn pinned above the rows; the next section's first row pushes it up as it
 * arrives. With any other adapter it is a plain ListView.
 */
public class PinnedHeaderListView extends ListView {

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof IndexerListAdapter) || getChildCount() == 0) {
            return;
        }
        IndexerListAdapter indexerAdapter = (IndexerListAdapter) adapter;
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= indexerAdapter.getCount()) {
            return;
        }
        View header = indexerAdapter.getPinnedHeaderView(position, this);
        if (header == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        // The first row of the next section pushes the pinned title up as it reaches it.
        int top = 0;
        if (position + 1 < indexerAdapter.getCount() && getChildCount() > 1
                && indexerAdapter.getItemPlacementInSection(position + 1).firstInSection) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < header.getMeasuredHeight()) {
                top = nextTop - header.getMeasuredHeight();
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
