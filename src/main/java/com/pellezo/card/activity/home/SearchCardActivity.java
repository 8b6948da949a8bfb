/*
 * Searches all cards as the user types, showing results, an empty-state view or a prompt view.
 * Each text change is passed to mTimeUtil, whose callback onTimeTextView strips "@", trims and
 * hands the text to startThreadRun. doBackground turns a non-empty first parameter into a Cursor
 * through CardOperationController, and handlerMessage binds it to the list. An empty query yields
 * null, which handlerMessage skips, while onTimeTextView shows the prompt and hides the list. The
 * keyboard is opened on setup and closed in finish.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.view.YJNRecyclerView;

import java.util.ArrayList;

public class SearchCardActivity extends YNCommonActivity implements TimeUtil.OnTimeEditTextListener {

    private JwSearchBar mJwSearchBar;
    private CardExportListView mListView;
    private CardOperationController mCardOperationController;
    private View mEmptyView;
    private TimeUtil mTimeUtil;
    private View mToastView;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_search_card);
    }

    @Override
    protected void initData() {
        super.initData();
        mCardOperationController = new CardOperationController();
        mTimeUtil = new TimeUtil();
    }

    @Override
    protected void initView() {
        super.initView();
        mJwSearchBar = (JwSearchBar) findViewById(R.id.main_search_bar);
        mListView = (CardExportListView) findViewById(R.id.listView);
        mEmptyView = findViewById(R.id.empty);
        mToastView = findViewById(R.id.toast);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.cancel);
        // Every change, not only the final text, goes to checkTime with 100 and this activity as
        // listener; the search itself starts from onTimeTextView.
        mJwSearchBar.setTextChangedListener(new YNTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mTimeUtil.checkTime(mJwSearchBar.getEditText(), 100, SearchCardActivity.this);
            }
        });
        mJwSearchBar.setExportCard();
        mJwSearchBar.getEditText().setFocusable(true);
        // The list starts empty in search mode with titles hidden and status 2, so only results
        // bound later by handlerMessage appear.
        mListView.closeShowTitle();
        mListView.setJwSearchBar(mJwSearchBar, false);
        mListView.setSearch(true);
        mListView.setAdapter(new ArrayList<Card>());
        mListView.setStatus(2);
        mListView.setOnItemClickListener(new YJNRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CardDetailNewActivity.open(SearchCardActivity.this, mListView.getItem(position).getCardID());
            }
        });
        SystemUtil.showInputMethodManagerDelay(mJwSearchBar.getEditText());
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // Reruns the search with the bar's text minus every "@"; unlike onTimeTextView, this path
        // does not trim spaces.
        String text = mJwSearchBar.getText().replace("@", "");
        startThreadRun(text);
    }

    @Override
    protected Object doBackground(Object... params) {
        // params[0] is cast to String, so it must be a string; an empty query returns null instead
        // of running the card search, and otherwise the whole params array is passed on.
        if (params.length == 0 || ((String) params[0]).length() == 0) {
            return null;
        } else {
            return mCardOperationController.dealAllCards(params);
        }
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Cursor cursor = (Cursor) obj;
        // A null cursor leaves all views untouched; otherwise an empty result shows the empty view
        // above the list, which is made visible again.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.VISIBLE);
            mListView.setCursor(cursor);
            mListView.notifyChangeSet();
            mListView.getAdapterController().closeHistoryCursor();
        }
    }

    @Override
    public void onTimeTextView(String text) {
        // Example: "@ab " becomes "ab" and is searched; " @ " becomes empty, so the query returns
        // null and the prompt view replaces both the list and the empty view.
        String s = text.replaceAll("@", "").trim();
        startThreadRun(s);
        if (StringUtil.isEmpty(s)) {
            mToastView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            mToastView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The keyboard is closed before the activity goes away, both for the cancel button and for
        // any other call to finish.
        SystemUtil.closeInputMethodManager(mJwSearchBar);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.cancel:
                finish();
                break;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SearchCardActivity.class);
        context.startActivity(intent);
    }
}
