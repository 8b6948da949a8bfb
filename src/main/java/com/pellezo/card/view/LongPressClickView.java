/*
 * Image view that fires long clicks on its own timer. A press schedules performLongClick after the
 * system long-press timeout. Moving more than TOUCH_SLOP pixels on either axis, lifting the
 * finger, or a cancel removes the scheduled call. Every event still goes on to GestureImageView,
 * so its own gesture handling runs as before.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.yy.android.GestureImageView;

public class LongPressClickView extends GestureImageView {
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isMoved;
    /**
     * Raw pixels, not scaled for screen density. For example, a press at (100,100) followed by a
     * move to (110,125) cancels the long press, because the y distance is 25.
     */
    private static final int TOUCH_SLOP = 20;

    public LongPressClickView(Context context) {
        this(context, null);
    }

    public LongPressClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isMoved = false;
            mLastMotionX = x;
            mLastMotionY = y;
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
            break;
        case MotionEvent.ACTION_MOVE:
            // The check runs only until the first move outside the slop; later moves do not
            // schedule the long press again.
            if (!isMoved) {
                final int deltaX = mLastMotionX - x;
                final int deltaY = mLastMotionY - y;

                if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(mLongPressRunnable);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };
}
