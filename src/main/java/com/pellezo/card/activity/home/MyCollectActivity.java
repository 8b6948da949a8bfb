/*
 * Lists the cards saved as collected and filters them as the user types into a search bar. Search
 * text goes to startThreadRun. doBackground picks either the full collected cursor or a search
 * cursor from its first parameter. handlerMessage casts its object to a Cursor, puts the row count
 * in the title and binds the cursor to the list. Typing is throttled through mTimeUtil, which
 * calls back into onTimeTextView, while clearing the bar reloads everything at once; the list's
 * cursor is closed in onStop.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.controller.card.StartController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.ui.home.CollectListView;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.view.YJNRecyclerView;

import java.util.ArrayList;

public class MyCollectActivity extends YNCommonActivity implements TimeUtil.OnTimeEditTextListener,
        YJNRecyclerView.OnItemClickListener {

    private CollectListView mCollectListView;
    private StartController mStartController;
    private TimeUtil mTimeUtil;
    private JwSearchBar mJwSearchBar;
    private View mEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_collect, R.string.jw_my_collect);
    }

    @Override
    public void onLeftButtonClick(View backView) {
        super.onLeftButtonClick(backView);
        SystemUtil.closeInputMethodManager(mJwSearchBar);
    }

    @Override
    protected void initData() {
        super.initData();
        mTimeUtil = new TimeUtil();
        mStartController = new StartController();
    }

    @Override
    protected void initView() {
        super.initView();
        mCollectListView = (CollectListView) findViewById(R.id.list);
        mJwSearchBar = (JwSearchBar) findViewById(R.id.main_search_bar);
        mEmptyView = findViewById(R.id.empty);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mJwSearchBar.setExportCard();
        mCollectListView.setJwSearchBar(mJwSearchBar);
        mCollectListView.setAdapter(new ArrayList<Card>());
        mCollectListView.setOnItemClickListener(this);

        // An emptied bar reloads the whole collection straight away; any other text is passed to
        // checkTime with 200 and this activity as listener, so the query then runs from
        // onTimeTextView.
        mJwSearchBar.setTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s.toString())) {
                    startThreadRun();
                } else {
                    mTimeUtil.checkTime(mJwSearchBar.getEditText(), 200, MyCollectActivity.this);
                }
            }
        });
        SystemUtil.closeInputMethodManager(mJwSearchBar);
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // Reruns the query with the bar's current text, so an empty bar loads every collected card
        // and a kept search term is filtered again.
        startThreadRun(mJwSearchBar.getText());
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        // A null params array, no parameters, or a first parameter that StringUtil.isEmpty rejects
        // selects the full list; anything else is turned into a string and searched.
        if (params == null || params.length == 0 || StringUtil.isEmpty(params[0])) {
            return mStartController.getAllStartCursor();
        } else {
            return mStartController.getSearchCursor(params[0].toString());
        }
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Cursor cursor = (Cursor) obj;
        int count = 0;
        // A null result makes getCount throw; the exception is caught and the method returns,
        // leaving the title and list as they were.
        try {
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The count fills the title's format string, so a cursor of 5 rows shows the collection
        // title with 5.
        mBarView.setTitle(getString(R.string.jw_my_collect_num, count));

        // The controller is put in search mode before the cursor is set and a fresh empty list
        // attached; then its history cursor is closed, titles are hidden and status 2 is set.
        mCollectListView.getAdapterController().setSearch(true);
        mCollectListView.setCursor(cursor);
        mCollectListView.setAdapter(new ArrayList<Card>());
        mCollectListView.getAdapterController().closeHistoryCursor();
        mCollectListView.getAdapterController().closeShowTitle();
        mCollectListView.getAdapterController().setStatus(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both checks keep this from failing when the list view or its controller is absent, so
        // the cursor is closed only when it can be reached.
        if (mCollectListView != null && mCollectListView.getAdapterController() != null) {
            mCollectListView.getAdapterController().closeCursor();
        }
    }

    /**
     * 搜索
     *
     * @param text
     */
    @Override
    public void onTimeTextView(String text) {
        // Single quotes are stripped from the typed text before it becomes the query, so "a'b"
        // searches for "ab".
        startThreadRun(text.replace("'", ""));
    }

    @Override
    public void onItemClick(int position) {
        Card card = mCollectListView.getItem(position);
        // Rows without a card ID are ignored; otherwise the detail screen gets the card and user
        // IDs, the count, and an actType of "2" when getCompanyType is true, else "1".
        if (!StringUtil.isEmpty(card.cardID)) {
            Intent intent = new Intent(this, CardDetailNewActivity.class);
            intent.putExtra("cardId", card.getCardID());
            intent.putExtra("userId", card.getUserID());
            intent.putExtra("fcount",card.getfCardsCount());
            intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
            startActivity(intent);
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        context.startActivity(intent);
    }
}
