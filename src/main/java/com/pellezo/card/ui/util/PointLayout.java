/*
 * Draws a row of page-indicator dots, one per page, with one dot shown as selected. setSize
 * rebuilds the dots and selects the first one; select moves the highlight to another dot.
 */
package com.pellezo.card.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellezo.card.R;
import com.yn.framework.system.SystemUtil;

public class PointLayout extends LinearLayout {
    private int mSize = 0;
    private int mSelect = 0;

    public PointLayout(Context context) {
        super(context);
    }

    public PointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSize(int size) {
        mSize = size;
        setOrientation(HORIZONTAL);
        removeAllViews();
        // With zero or one page, no dots are shown at all.
        if (size <= 1) {
            return;
        }
        for (int i = 0; i < mSize; i++) {
            addView(createImageView(i));
        }
        mSelect = 0;
        ((ImageView) getChildAt(0)).setImageResource(R.drawable.dian2);
    }

    ImageView createImageView(int position) {
        ImageView imageView = new ImageView(getContext());
        // Each dot is 8 dp square, and every dot after the first gets a 12 dp left gap.
        int width = SystemUtil.dipTOpx(8);
        LayoutParams layoutParams = new LayoutParams(width, width);
        if (position != 0) {
            layoutParams.leftMargin = SystemUtil.dipTOpx(12);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.dian1);
        return imageView;
    }

    public void select(int position) {
        // Positions without a child are skipped by the null checks. Example: select(5) with three
        // dots only clears the old dot, and mSelect still becomes 5.
        if (position == mSelect) {
            return;
        }
        ImageView imageView = (ImageView) getChildAt(position);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.dian2);
        }
        ImageView removeImageView = (ImageView) getChildAt(mSelect);
        if (removeImageView != null) {
            removeImageView.setImageResource(R.drawable.dian1);
        }
        mSelect = position;
    }
}
