/*
 * RelativeLayout that reports the keyboard opening or closing by watching its own height. A size
 * change is reported only once the listener is set and at least one earlier change has been seen:
 * a smaller height counts as shown, any other change as hidden.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @decription 键盘状态监听，根据该类可知键盘的收起展开状态
 */

public class KeyBoardListenRelativeLayout extends RelativeLayout {
    private OnKeyBoardStatueListener mListener;
    /**
     * Set by the first size change that is not reported, so the first layout from zero size is not
     * treated as a keyboard event. Changes that arrive while no listener is set also set it.
     */
    private boolean inited = false;

    public KeyBoardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyBoardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyBoardStatueListener(OnKeyBoardStatueListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && inited) {
            // Any change that is not a shrink counts as hidden, including a width-only change
            // where the height stays equal.
            if (h < oldh) {
                // keyboard shown
                mListener.onShow();
            } else {
                // keyboard hidden
                mListener.onHidden();
            }
        } else {
            inited = true;
        }
    }

    public interface OnKeyBoardStatueListener {
        public void onShow();

        public void onHidden();
    }
}
