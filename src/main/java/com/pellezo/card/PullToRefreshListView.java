/*
 * A list view built on PullToRefreshSectionListView that hides the header's last-update text and
 * reports type 1 to its base class.
 */
package com.pellezo.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.pellezo.card.holder.PullToRefreshSectionListView;

public class PullToRefreshListView extends PullToRefreshSectionListView
        implements AbsListView.OnScrollListener
{
    public PullToRefreshListView(Context context)
    {
        super(context);
        initData();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initData();
    }

    private void initData()
    {
        // Runs after the super constructor in both constructors; when no last-update view exists,
        // nothing is changed.
        if (mHeadLastUpdateTextView != null)
        {
            mHeadLastUpdateTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getType()
    {

        return 1;
    }

}
