/*
 * Builds two TextViews that show a fixed version code and version name and centres them
 * horizontally. This happens only when a caller passes false to setmIsTure(). The flag starts
 * true, so none of the constructors add any children.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;

public class VersionView extends LinearLayout {
    LinearLayout mLp;
    boolean mIsTure = true;
    public VersionView(Context context) {
        super(context);
    }

    public VersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VersionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils.d("开始");
    }

    private void init(){
        // Each call made while the flag is false adds another pair of TextViews. Nothing here
        // checks for or removes children added earlier.
        if (!mIsTure){
            LogUtils.d("创建start");
            TextView codeView = new TextView(getContext());
            codeView.setId(10);
            TextView nameView = new TextView(getContext());
            nameView.setId(20);
            LogUtils.d("创建ing");
            codeView.setText("VERSION_CODE:201803160\n");
            nameView.setText("VERSION_NAME:5.2");
            addView(codeView);
            addView(nameView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public boolean ismIsTure() {
        return mIsTure;
    }

    /**
     * Stores the flag and then runs init(). The view content therefore changes only through this
     * setter, never when the view is constructed.
     */
    public void setmIsTure(boolean mIsTure) {
        this.mIsTure = mIsTure;
        setmLp(mLp);
        init();

    }

    public LinearLayout getmLp() {
        return mLp;
    }

    public void setmLp(LinearLayout mLp) {
        this.mLp = mLp;
    }
}
