/*
 * Reports the end of a one-touch merge using the merged count from the "size" extra and the number
 * of groups still in SAME_HASH_CARD_DEAL. The left button returns RESULT_OK, which makes the
 * caller finish as well. The manual-merge button posts a View event that flags the merge list for
 * rebuilding, then closes without a result.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.thread.FindSameCardThread;
import com.yn.framework.activity.YNCommonActivity;

import de.greenrobot.event.EventBus;

/**
 * 一键合并结束页面
 */
public class OneMergeFinishActivity extends YNCommonActivity {
    private TextView mTextView;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_one_merge_finish, R.string.combine_same_card);
    }

    @Override
    public void onLeftButtonClick(View v) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        mTextView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Reads SAME_HASH_CARD_DEAL without a null check, so it must be set when this screen
        // opens.
        mTextView.setText(String.format(getString(R.string.jw_merge_finish_text), getIntentInt("size"),
                FindSameCardThread.SAME_HASH_CARD_DEAL.size()));
        setOnClickListenerIds(R.id.shoudong_combine);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shoudong_combine:
                EventBus.getDefault().post(new View(this));
                finish();
                break;
        }
    }

    public static void open(Activity context, int size) {
        Intent intent = new Intent(context, OneMergeFinishActivity.class);
        intent.putExtra("size", size);
        // Request code 100 is what CombineSameCardNewActivity checks in onActivityResult.
        context.startActivityForResult(intent, 100);

    }
}
