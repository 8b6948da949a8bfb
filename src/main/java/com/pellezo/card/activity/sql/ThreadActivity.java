/*
 * Shows YNAsyncTask's task-state text in a TextView when the screen opens. onThreadInfo()
 * refreshes that text and has the signature of a click handler.
 */
package com.pellezo.card.activity.sql;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.thread.YNAsyncTask;

public class ThreadActivity extends YNCommonActivity {

    TextView mThreadView;

    /**
     * 在这里完成通常情况下需要的view初始化
     *
     * @param saveInstanceState
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_thread, R.string.from_id);
        mThreadView = findViewById(R.id.text);
        onThreadInfo(mThreadView);
    }

    public void onThreadInfo(View v){
        mThreadView.setText(YNAsyncTask.toStringInfo());
    }
}
