/*
 * Wraps TypeSwitchView as a three-position switch whose listener receives only the selected index.
 * Once close() has run, setEnabled keeps the switch hidden, because misShow then forces GONE
 * whatever argument is passed.
 */
package com.pellezo.card.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.pellezo.card.ui.card.TypeSwitchView;

@SuppressLint("ClickableViewAccessibility")
public class MySlipSwitch extends TypeSwitchView {

    public MySlipSwitch(Context context) {
        super(context);
    }

    public MySlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enable) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling shows the switch and disabling hides it, instead of greying it out.
        if (!misShow)
            if (!enabled) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        else
            setVisibility(GONE);
    }

    public void setSwitchState(int switchState) {
        // Values outside 1..3 fall back to 1, so 0 or 4 both select position 1.
        if (switchState < 1 || switchState > 3) {
            switchState = 1;
        }
        setLocationIndex(switchState);
    }

    public void close() {
        misShow = true;
        setVisibility(GONE);
    }

    public int getSwitchState() {
        return getSelectIndex();
    }

    private OnSwitchListener onSwitchListener;

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.onSwitchListener = listener;
        // The wrapper drops the text argument from TypeSwitchView; with a null listener the
        // wrapper is still installed and does nothing.
        super.setOnSwitchListener(new TypeSwitchView.OnSwitchListener() {

            @Override
            public void onSwitch(int index, String text) {
                if (MySlipSwitch.this.onSwitchListener != null) {
                    MySlipSwitch.this.onSwitchListener.onSwitched(index);
                }
            }
        });
    }

    public static interface OnSwitchListener {
        public void onSwitched(int status);
    }
}
