/*
 * A list view that sizes its height to show at most a set number of rows, taken from the maxItems
 * styled attribute or from setMaxVisibleItem, and computed in onMeasure from the first row's
 * height.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.pellezo.card.R;

public class MaxVisibleListView extends ListView {

    int maxItems;

    public MaxVisibleListView(Context context) {
        super(context, null);
        maxItems = 1000;
    }

    public MaxVisibleListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxVisibleListView);
        maxItems = a.getInteger(R.styleable.MaxVisibleListView_maxItems, 10000);
        a.recycle();
    }

    public MaxVisibleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxVisibleListView, defStyle, 0);
        maxItems = a.getInteger(R.styleable.MaxVisibleListView_maxItems, 10000);
        a.recycle();
    }

    public void setMaxVisibleItem(int number) {
        this.maxItems = number;
        // Re-measure so the new cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list is first measured with an unspecified height, and the final height is then
        // taken from the row at child index 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View view = this.getChildAt(0);
        // With no child laid out yet, the height from the unspecified pass is kept.
        if (view != null) {
            // Every row is taken to be as tall as the first one. With rows 48px high, maxItems 5,
            // 8 items and 4px padding top and bottom, the height is 48*5+8 = 248.
            int height = view.getHeight() * Math.min(maxItems, getCount()) + this.getListPaddingTop() + this.getListPaddingBottom();
            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }
    }
}
