/*
 * A floating panel with three radio buttons that pick a sort order for the main card list: name,
 * time or company, reported as types 1, 2 and 3. initView checks the button for the user's saved
 * type before attaching listeners, so restoring it reports nothing. A newly checked button then
 * reports its type to the registered listener, logs an analytics event and closes the panel.
 */
package com.pellezo.card.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.FloatWindow;

public class CardSortFloatWindow extends FloatWindow implements CompoundButton.OnCheckedChangeListener {

    /**
     * Index i holds the button for sort type i + 1; initView depends on this order.
     */
    private int[] mClickId = new int[]{R.id.rb_name, R.id.rb_time, R.id.rb_company};
    private OnCheckListener mListener;

    public CardSortFloatWindow(Context context) {
        super(R.layout.float_card_sort, context);
    }

    public void setCheckListener(OnCheckListener listener) {
        mListener = listener;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Saved types are 1-based with a default of 1, so subtracting one gives the array index.
        // For example, a saved 3 selects mClickId[2], the company button. Any value outside 1..3
        // leaves every button unchecked.
        int type = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1) - 1;
        if (type >= 0 && type <= 2) {
            ((RadioButton) view.findViewById(mClickId[type])).setChecked(true);
        }

        for (int id : mClickId) {
            RadioButton radioButton = (RadioButton) view.findViewById(id);
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is acted on, because unchecking the previous one also
        // fires this callback. With no listener set, nothing is logged and the panel stays open.
        if (isChecked && mListener != null) {
            switch (buttonView.getId()) {
                case R.id.rb_name:
                    mListener.onCheck(1);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_NAME");
                    break;
                case R.id.rb_time:
                    mListener.onCheck(2);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_TIME");
                    break;
                case R.id.rb_company:
                    mListener.onCheck(3);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_COMPANY");
                    break;
            }
            close();
        }
    }

    public interface OnCheckListener {
        void onCheck(int type);
    }
}
