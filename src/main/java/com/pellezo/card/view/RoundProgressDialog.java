/*
 * Modal dialog with a round progress bar and a pair of texts showing progress and max. Progress
 * and max can be set before the dialog is shown: the values are kept in fields and copied into the
 * views in onCreate, and after that each setter updates the views directly. The text pair is
 * visible only while max is above zero.
 */
package com.pellezo.card.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * 圆环加载进度条
 */
public class RoundProgressDialog extends Dialog {
    private RoundProgressBar mRoundProgressBar;
    private LinearLayout mTextLayout;
    private TextView mProgress,mMax;
    private int mProgressInt;
    private int mMaxInt;
    private Context mContext;
    public RoundProgressDialog(@NonNull Context context) {
        super(context,R.style.loading_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_round_progress);
        findView();
        setCanceledOnTouchOutside(false);
        // Neither an outside tap nor the back key closes it; only dismiss does.
        setCancelable(false);
        getWindow().setGravity(Gravity.CENTER);
        mMax.setText(String.valueOf(mMaxInt));
        mProgress.setText(String.valueOf(mProgressInt));
        // A max of 0 or less leaves the bar at its own default maximum.
        if (mMaxInt > 0) {
            mRoundProgressBar.setMax(mMaxInt);
        }
        mRoundProgressBar.setProgress(mProgressInt);
        isShowTextLayout();
    }

    private void findView(){
        mRoundProgressBar = (RoundProgressBar)findViewById(R.id.progressbar);
        mTextLayout = (LinearLayout) findViewById(R.id.text_layout);
        mProgress = (TextView) findViewById(R.id.progress);
        mMax = (TextView) findViewById(R.id.max);
    }


    public void setProgress(int progress){
        mProgressInt = progress;
        // Before onCreate the views are null, so only the field changes here and onCreate applies
        // the value later.
        if(mProgress!=null&&mRoundProgressBar!=null){
            mProgress.setText(String.valueOf(progress));
            mRoundProgressBar.setProgress(progress);
        }
    }

    public void setMax(int max){
        mMaxInt = max;
        isShowTextLayout();
        if(mMax!=null&&mRoundProgressBar!=null) {
            mMax.setText(String.valueOf(max));
            mRoundProgressBar.setMax(max);
        }
    }

    private void isShowTextLayout(){
        if(mTextLayout!=null){
            // INVISIBLE keeps the layout's space, so the bar does not shift when max changes
            // between 0 and a positive value.
            mTextLayout.setVisibility(mMaxInt > 0 ?View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissing while the owning Activity is finishing; any other context dismisses
        // normally.
        if (mContext != null && mContext instanceof Activity) {
            if(!((Activity)mContext).isFinishing()){
                super.dismiss();
            }
        }else{
            super.dismiss();
        }

    }

}
