/*
 * A text view that filters its clicks through a time check. Setting a click listener registers the
 * view itself as the real listener and stores the caller's listener for later use. Each click is
 * passed on only when mTimeUtil.checkoutTime(500) returns false.
 */
package com.yn.framework.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.yn.framework.review.YNTextView;
import com.yn.framework.system.TimeUtil;

public class YNToRepeatTextView extends YNTextView implements View.OnClickListener {
    private TimeUtil mTimeUtil = new TimeUtil();

    private OnClickListener mOnClickListener;

    public YNToRepeatTextView(Context context) {
        super(context);
    }

    public YNToRepeatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The view stays its own click listener, so every click goes through onClick below; the
        // caller's listener may be null.
        super.setOnClickListener(this);
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (!mTimeUtil.checkoutTime(500)) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }
    }


}
