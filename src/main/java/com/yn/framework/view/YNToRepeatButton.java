/*
 * A button that filters its clicks through a time check. Setting a click listener registers the
 * button itself as the real listener and stores the caller's listener for later use. Each click is
 * passed on only when mTimeUtil.checkoutTime(1000) returns false.
 */
package com.yn.framework.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.yn.framework.system.TimeUtil;

public class YNToRepeatButton extends AppCompatButton implements View.OnClickListener {
    private TimeUtil mTimeUtil = new TimeUtil();

    private OnClickListener mOnClickListener;

    public YNToRepeatButton(Context context) {
        super(context);
    }

    public YNToRepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The button stays its own click listener, so every click goes through onClick below; the
        // caller's listener may be null.
        super.setOnClickListener(this);
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (!mTimeUtil.checkoutTime(1000)) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }
    }


}
