package com.yn.framework.system;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helper: measures elapsed time from its creation, filters repeats (checkoutTime), and
 * debounces text input (checkTime).
 */
public class TimeUtil {

    private long mStartTime;
    private long mPrintTime;
    /**
     * Time of the last checkoutTime call; 0 before the first, so the first call is never a repeat.
     */
    private long mCheckoutTime;
    private Handler mHandler;
    private Runnable mTextRunnable;

    public TimeUtil() {
        mStartTime = System.currentTimeMillis();
        mPrintTime = mStartTime;
    }

    /**
     * Returns true when the previous call was less than time ms ago, i.e. this call repeats it.
     * Every call restarts the interval.
     */
    public boolean checkoutTime(long time) {
        long now = System.currentTimeMillis();
        boolean isRepeat = now - mCheckoutTime < time;
        mCheckoutTime = now;
        return isRepeat;
    }

    /**
     * Milliseconds since this TimeUtil was created.
     */
    public long getDifferenceBetweenTime() {
        return System.currentTimeMillis() - mStartTime;
    }

    /**
     * Logs the milliseconds since the previous println (or since creation), then the total.
     */
    public void println(String tag) {
        long now = System.currentTimeMillis();
        SystemUtil.printlnInfo(tag + ": " + (now - mPrintTime) + "ms (total " + (now - mStartTime) + "ms)");
        mPrintTime = now;
    }

    /**
     * Debounce: calls listener.onTimeTextView with the text of editText once no further call has
     * come for delay ms. Each call cancels the one still waiting.
     */
    public void checkTime(final EditText editText, long delay, final OnTimeEditTextListener listener) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        quite();
        mTextRunnable = new Runnable() {
            @Override
            public void run() {
                mTextRunnable = null;
                listener.onTimeTextView(editText.getText().toString());
            }
        };
        mHandler.postDelayed(mTextRunnable, delay);
    }

    /**
     * Drops a text callback that checkTime has not delivered yet.
     */
    public void quite() {
        if (mHandler != null && mTextRunnable != null) {
            mHandler.removeCallbacks(mTextRunnable);
            mTextRunnable = null;
        }
    }

    public static String getNowTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * The day of a millisecond time stamp, as yyyy-MM-dd.
     */
    public static String getYMDTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public interface OnTimeEditTextListener {
        void onTimeTextView(String text);
    }
}
