/*
 * A rey material Switch that passes every checked change to one OnChangeListener, giving itself as
 * the source. setmSwitchOn records a value and sets the checked state through the library. All
 * three constructors lead to the three-argument one, which installs the forwarding listener.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Switch;

public class SwitchButton extends com.rey.material.widget.Switch {
    /**
     * Holds the last value given to setmSwitchOn; checked changes made in the library do not
     * update it.
     */
    private boolean mSwitchOn = true;
    private OnChangeListener mOnChangeListener;

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        // With no listener set, or after it is set to null, changes are dropped.
                        if (mOnChangeListener != null) {
                            mOnChangeListener.onChange(SwitchButton.this, checked);
                        }
                    }
                }
        );
    }

    public void setOnChangeListener(OnChangeListener listener) {
        // Replaces any earlier listener, since only one is kept.
        mOnChangeListener = listener;
    }

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    public void setmSwitchOn(boolean checked) {
        mSwitchOn = checked;
        setChecked(checked);
    }
}
