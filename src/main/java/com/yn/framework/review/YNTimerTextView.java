package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yn.framework.review.manager.OnBackListener;

/**
 * YNTextView for sending a verification code: once its request succeeds it counts down SECONDS
 * seconds ("59s", "58s", ...) disabled, then shows its text again. Clicks while a request is out or
 * the count runs are ignored.
 */
public class YNTimerTextView extends YNTextView {

    /**
     * getStatus values: request out, counting down, ready to send.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_COUNTING = 1;
    public static final int STATUS_READY = 2;

    private static final int SECONDS = 60;

    private int mStatus = STATUS_READY;
    private int mSecond;
    private CharSequence mText;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (--mSecond > 0) {
                setText(mSecond + "s");
                postDelayed(this, 1000);
            } else {
                ready();
            }
        }
    };

    public YNTimerTextView(Context context) {
        this(context, null);
    }

    public YNTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnBackListener(new TimerBackListener(null));
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void setOnBackListener(OnBackListener onBackListener) {
        super.setOnBackListener(new TimerBackListener(onBackListener));
    }

    private void ready() {
        removeCallbacks(mTick);
        if (mText != null) {
            setText(mText);
        }
        mStatus = STATUS_READY;
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStatus == STATUS_COUNTING) {
            removeCallbacks(mTick);
            postDelayed(mTick, 1000);
        }
    }

    /**
     * Passes everything to the screen's listener, and keeps the status and the count.
     */
    private class TimerBackListener implements OnBackListener {
        private final OnBackListener mListener;

        TimerBackListener(OnBackListener listener) {
            mListener = listener;
        }

        @Override
        public boolean checkParams() {
            return mStatus != STATUS_READY || (mListener != null && mListener.checkParams());
        }

        @Override
        public boolean onItemClick(View view, int position, Object data) {
            return mListener != null && mListener.onItemClick(view, position, data);
        }

        @Override
        public String[] getButtonString() {
            return mListener == null ? null : mListener.getButtonString();
        }

        /**
         * Asked right before the request goes out.
         */
        @Override
        public String[] getHttpValue() {
            mStatus = STATUS_SENDING;
            setEnabled(false);
            return mListener == null ? null : mListener.getHttpValue();
        }

        @Override
        public Object[] getTitleAndMsgValue() {
            return mListener == null ? null : mListener.getTitleAndMsgValue();
        }

        @Override
        public void onHttpSuccess(View v, int position, Object data) {
            mText = getText();
            mStatus = STATUS_COUNTING;
            mSecond = SECONDS;
            setText(mSecond + "s");
            postDelayed(mTick, 1000);
            if (mListener != null) {
                mListener.onHttpSuccess(v, position, data);
            }
        }

        @Override
        public void onHttpFail(View v, int position, Object data) {
            ready();
            if (mListener != null) {
                mListener.onHttpFail(v, position, data);
            }
        }
    }
}
