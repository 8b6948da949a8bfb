package com.pellezo.card.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.remind.FloatWindow;

import java.util.Arrays;
import java.util.List;

/**
 * Menu sliding up from the bottom: one row per item text, then a cancel row. A tap on a row
 * closes the menu and hands the row's text to the OnItemListener.
 */
public class ListMenuFloatWindow extends FloatWindow implements View.OnClickListener {
    private static final int DEFAULT_COLOR = 0xff333333;

    private OnItemListener mOnItemListener;
    private TextView mTitleTextView;
    private LinearLayout mItemsLayout;
    /** Text colour by row index, set through setColor. */
    private final SparseIntArray mColors = new SparseIntArray();

    /**
     * listener may be null and set later with setOnItemListener.
     */
    public ListMenuFloatWindow(Context context, OnItemListener listener) {
        super(R.layout.float_list_menu, context);
        mOnItemListener = listener;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mTitleTextView = (TextView) contentView.findViewById(R.id.title);
        mItemsLayout = (LinearLayout) contentView.findViewById(R.id.menu_items);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * The row at index gets this text colour from the next show on (e.g. red for "delete").
     */
    public void setColor(int index, int color) {
        mColors.put(index, color);
    }

    /**
     * The title row; visible only after show(title, items).
     */
    public TextView getTitleTextView() {
        getContextView();
        return mTitleTextView;
    }

    public void show(String... items) {
        show(null, Arrays.asList(items));
    }

    public void show(List<String> items) {
        show(null, items);
    }

    public void show(String title, List<String> items) {
        getContextView();
        if (title == null) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(title);
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        mItemsLayout.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            TextView row = new TextView(mContext);
            row.setText(items.get(i));
            row.setTag(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setTextColor(mColors.get(i, DEFAULT_COLOR));
            row.setBackgroundColor(Color.WHITE);
            row.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
            // A one-pixel gap shows the grey background as a divider between rows.
            params.topMargin = i == 0 ? 0 : 1;
            mItemsLayout.addView(row, params);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        close();
        if (v.getId() != R.id.cancel && mOnItemListener != null) {
            mOnItemListener.onItemClick((String) v.getTag());
        }
    }

    public interface OnItemListener {
        /**
         * item is the text of the tapped row.
         */
        void onItemClick(String item);
    }
}
