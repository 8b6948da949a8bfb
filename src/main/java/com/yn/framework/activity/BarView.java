package com.yn.framework.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yn.framework.R;

/**
 * Title bar of a YNCommonActivity: a back button on the left (arrow and/or text), the title in the
 * middle and an optional text or image button on the right. The left and right buttons call the
 * activity's onLeftButtonClick and onRightButtonClick.
 */
public class BarView extends RelativeLayout {

    private final LinearLayout mLeftView;
    private final ImageView mLeftImage;
    private final TextView mLeftText;
    private final TextView mTitle;
    private final LinearLayout mRightView;
    private final TextView mRightText;
    private final ImageView mRightImage;

    public BarView(final YNCommonActivity activity) {
        super(activity);
        setBackgroundColor(getResources().getColor(R.color.blue));
        int padding = dp(12);

        mLeftView = new LinearLayout(activity);
        mLeftView.setGravity(Gravity.CENTER_VERTICAL);
        mLeftView.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(activity);
        mLeftImage.setImageResource(R.drawable.icon_left_arrow_gray);
        mLeftView.addView(mLeftImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mLeftText = text(activity, 15);
        mLeftText.setVisibility(GONE);
        mLeftView.addView(mLeftText);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftView, left);

        mTitle = text(activity, 18);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams title = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title.leftMargin = dp(80);
        title.rightMargin = dp(80);
        addView(mTitle, title);

        mRightView = new LinearLayout(activity);
        mRightView.setGravity(Gravity.CENTER_VERTICAL);
        mRightView.setPadding(padding, 0, padding, 0);
        mRightView.setVisibility(GONE);
        mRightText = text(activity, 15);
        mRightView.addView(mRightText);
        mRightImage = new ImageView(activity);
        mRightImage.setVisibility(GONE);
        mRightView.addView(mRightImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightView, right);

        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onLeftButtonClick(v);
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onRightButtonClick(v);
            }
        });
    }

    private TextView text(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return textView;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Height the activity gives the bar, in pixels.
     */
    int getBarHeight() {
        return dp(48);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void closeLeftView() {
        mLeftView.setVisibility(GONE);
    }

    public void closeLeftImage() {
        mLeftImage.setVisibility(GONE);
    }

    public void setLeftImage(int drawableId) {
        mLeftImage.setImageResource(drawableId);
        mLeftImage.setVisibility(VISIBLE);
    }

    public void setLeftText(int textId) {
        mLeftText.setText(textId);
        mLeftText.setVisibility(VISIBLE);
    }

    /**
     * The right button: its text and image together.
     */
    public View getRightView() {
        return mRightView;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public void setRightTextView(String text) {
        mRightText.setText(text);
        mRightView.setVisibility(VISIBLE);
    }

    public void setRightTextResource(int textId) {
        setRightTextView(getResources().getString(textId));
    }

    public void setRightImageButton(int drawableId) {
        mRightImage.setImageResource(drawableId);
        mRightImage.setVisibility(VISIBLE);
        mRightView.setVisibility(VISIBLE);
    }
}
