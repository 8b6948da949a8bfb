/*
 * Lists the cards of the selected group so the user can pick some or all of them and export their
 * ids, with an alphabet index bar and a search bar. The background task calls dealAllCards with
 * GroupManageActivity.SELECT_GROUP_ID and the search params, and handlerMessage takes the result
 * as a Cursor, installs it in the list and updates the empty view, the count label, the letter bar
 * and the bar button. The right bar button's current text is the mode state that
 * onRightButtonClick reads: select all, cancel all select, the cancel or done labels used while
 * searching, or otherwise export. CardOperationController is shared with the list view and holds
 * the counts, the letter map and the select-all map, and it is closed in onDestroy.
 */
package com.pellezo.card.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.widget.JwSearchBar;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CardExportActivity extends YNCommonActivity implements CardExportListView.OnSelectListener, TimeUtil.OnTimeEditTextListener {
    /**
     * Static field that is set to null in onDestroy when it still holds this activity's list, so the
     * static reference does not outlive this activity. onResume sets it back to this activity's list.
     */
    public static CardExportListView mListView;
    private LetterListView mLetterListView;
    private JwSearchBar mJwSearchBar;
    private MainController mController;
    private TextView mCardNumView;
    private View mEmptyView;
    private View mButtonView;
    /**
     * Given this activity and the list view in setViewData; answers the letter lookups, the total
     * count and the select-all map used below.
     */
    protected CardOperationController mCardOperationController;
    /**
     * Receives the search EditText with a 200 ms delay and reports back through onTimeTextView;
     * quit in onDestroy.
     */
    private TimeUtil mTimeUtil;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The right-button text starts as the select-all string, which onRightButtonClick reads as
        // the initial mode.
        super.onCreate(saveInstanceState, R.layout.activity_card_export, R.string.jw_card_export, R.string.select_all);
    }

    @Override
    protected void initData() {
        super.initData();
        mController = new MainController(this);
        mCardOperationController = new CardOperationController(1);
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (CardExportListView) findViewById(R.id.listView);
        mLetterListView = (LetterListView) findViewById(R.id.LetterList);
        mJwSearchBar = (JwSearchBar) findViewById(R.id.main_search_bar);
        mCardNumView = (TextView) findViewById(R.id.cardNum);
        mEmptyView = findViewById(R.id.empty);
        mButtonView = findViewById(R.id.export);
        mTimeUtil = new TimeUtil();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mCardOperationController.setActivity(this);
        mCardOperationController.setListView(mListView);
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter map gives the adapter position of the first card under a letter; a
                // letter with no entry leaves the list where it is.
                Integer position = mCardOperationController.getLetterMap().get(s);
                if (position != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
                    // An offset of 0 puts that first card at the top of the list instead of just
                    // scrolling it into view.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        initListView();
        mListView.setOnSelectListener(this);
        mJwSearchBar.setTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Cleared text with an open cursor restores the full list: for group id "-101" the
                // background query runs again, otherwise the controller's full cursor goes
                // straight to handlerMessage.
                if (s.length() == 0 && !mCardOperationController.isCloseCursor()) {
                    if (TextUtils.equals("-101", getIntentString("groupid"))) {
                        startThreadRun(mJwSearchBar.getText());
                    } else {
                        handlerMessage(mCardOperationController.getAllCursor());
                    }
                } else {
                    // Any other text change is handed to TimeUtil, which reports back through
                    // onTimeTextView.
                    mTimeUtil.checkTime(mJwSearchBar.getEditText(), 200L, CardExportActivity.this);
                }
            }
        });
        mJwSearchBar.setExportCard();
        // Stays disabled until handlerMessage has a cursor to show, and handlerMessage enables it.
        mJwSearchBar.setEnabled(false);
        mListView.setJwSearchBar(mJwSearchBar, true);
    }

    protected void initListView() {
        // Overridable hook; the export list starts with nothing selected.
        mListView.getAdapterController().setIsAllSelect(false);
    }

    @Override
    public void onTimeTextView(String text) {
        // Drops every "@" and trims the rest, so " @ann " becomes "ann"; text that is empty after
        // the SQL filter queries with "" instead.
        text = text.replaceAll("@", "").trim();
        if (StringUtil.isEmpty(StringUtil.filterSqlString(text))) {
            startThreadRun("");
        } else {
            startThreadRun(text);
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // With no cards the tap is ignored, except for group id "-101".
        if (mCardOperationController.getAllCount() == 0 && !TextUtils.equals("-101", getIntentString("groupid"))) {
            return;
        }
        // The button's label decides what the tap means.
        String title = mBarView.getRightTextView().getText().toString();
        if (getString(R.string.select_all).equals(title)) {
            // An empty select-all map means the full selection has not been loaded yet, so it is
            // queried asynchronously behind a progress dialog and applied in the callback.
            if (mCardOperationController.getAllSelectMap().size() == 0) {
                showProgressDialog();
                mCardOperationController.getSelectAllCard(new CardOperationController.OnQueryListener() {
                    @Override
                    public void onQuery(List<Card> mAllCard) {
                        setAllSelectCard();
                        closeProgressDialog();
                    }
                });
            } else {
                setAllSelectCard();
            }
        } else if (getString(R.string.jw_cancel_all_select).equals(title)) {
            setNotAllSelectCard();
        } else if ("取消".equals(title) || "完成".equals(title)) {
            mJwSearchBar.clear();
            SystemUtil.closeInputMethodManager(mJwSearchBar);
        } else {
            // Any other label falls through to export.
            onExportCardClick(v);
        }
    }

    protected void setAllSelectCard() {
        // Needs the total count along with the map so the list can mark every card.
        mListView.selectAll(mCardOperationController.getAllSelectMap(), mCardOperationController.getAllCount());
        mBarView.setRightTextView(getString(R.string.jw_cancel_all_select));
    }

    /**
     * 全部取消选择名片
     */
    protected void setNotAllSelectCard() {
        mBarView.setRightTextView(getString(R.string.select_all));
        mListView.selectNotAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another instance may have cleared the shared field when it was destroyed.
        mListView = (CardExportListView) findViewById(R.id.listView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mJwSearchBar != null) {
            SystemUtil.closeInputMethodManager(mJwSearchBar);
        }
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected boolean isSingleThread() {
        return true;
    }

    @Override
    public Object doBackground(Object... params) {
        // Runs on the background thread; params carry the search text given to startThreadRun.
        return mCardOperationController.dealAllCards(GroupManageActivity.SELECT_GROUP_ID, params, true);
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Cursor cursor = (Cursor) obj;
        int count;
        // getCount can throw, for example on a closed cursor; such a result is dropped and the
        // screen is left unchanged.
        try {
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // No cards and no search text means nothing to export, so the screen closes.
        if (count == 0 && StringUtil.isEmpty(mJwSearchBar.getText())) {
            finish();
            return;
        } else if (StringUtil.isEmpty(mJwSearchBar.getText())) {//搜索没有
            mCardNumView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        } else if (!StringUtil.isEmpty(mJwSearchBar.getText())) {
            if (count == 0) {
                mCardNumView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mCardNumView.setVisibility(View.VISIBLE);
                mCardNumView.setText("名片(" + count + ")");
            }
        }
        mListView.setSearch(!StringUtil.isEmpty(mJwSearchBar.getText()));
        // The new cursor is set and the adapter replaced before the previous cursor is closed, so
        // the list never points at a closed cursor.
        mListView.setCursor(cursor);
        mListView.setAdapter(new ArrayList());
        mListView.getAdapterController().closeHistoryCursor();
        if (StringUtil.isEmpty(mJwSearchBar.getText())) {
            getLetter();
            setButtonVisible(View.VISIBLE);
            // A blank Card makes onSelect recompute the bar button text from the current selection
            // count.
            onSelect(new Card());
        } else {
            // During a search the letter index is emptied and the bar offers cancel, and the
            // export buttons are hidden.
            mLetterListView.setMyLetters(new ArrayList<>());
            mLetterListView.invalidate();
            mBarView.setRightTextView("取消");
            setButtonVisible(View.GONE);
        }
        // Zero rows disable export and hide the letter bar in both modes.
        if (count == 0) {
            mButtonView.setEnabled(false);
            mLetterListView.setVisibility(View.GONE);
        } else {
            mButtonView.setEnabled(true);
            mLetterListView.setVisibility(View.VISIBLE);
        }
        mJwSearchBar.setEnabled(true);
        mListView.refresh();
    }

    private void getLetter() {
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Builds the letters off the UI thread; onPostExecute applies them only when some
                // exist.
                mCardOperationController.getLetter(GroupManageActivity.SELECT_GROUP_ID);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (!StringUtil.isEmpty(mCardOperationController.getLetters())) {
                    mLetterListView.setMyLetters(mCardOperationController.getLetters());
                    mLetterListView.invalidate();
                }
            }
        }.executeOnExecutor();
    }

    public void onExportCardClick(View view) {
        new YNAsyncTask<Void, Void, Void>() {
            String mParamsId;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The selected ids are gathered off the UI thread and read back in onPostExecute.
                mParamsId = mListView.getSelectId();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                SystemUtil.printlnInfo("导出了:" + mParamsId);
                // No selection shows a toast; otherwise the ids go to MainController's export
                // chooser.
                if (StringUtil.isEmpty(mParamsId)) {
                    ToastUtil.showNormalMessage("请选择需要导出的名片");
                } else {
                    mController.cardExportChooseShow(mParamsId);
                }
                closeProgressDialog();
            }
        }.executeOnExecutor();
    }

    public void setButtonVisible(int visible) {
        mButtonView.setVisibility(visible);
        // Hides or shows the surrounding button_layout together with the export button.
        findViewById(R.id.button_layout).setVisibility(visible);
    }

    protected boolean isSearchInputEmpty() {
        return StringUtil.isEmpty(mJwSearchBar.getText());
    }

    @Override
    public void onSelect(Card card) {
        if (isSearchInputEmpty()) {
            // Without a search, equal selected and total counts show cancel all select: 5 of 5
            // selected gives that label, 4 of 5 gives select all.
            if (mListView.getSelectCount() == mCardOperationController.getAllCount()) {
                mBarView.setRightTextView(getString(R.string.jw_cancel_all_select));
            } else {
                mBarView.setRightTextView(getString(R.string.select_all));
            }
        } else {
            // During a search, no selection shows cancel and any selection shows done, which both
            // clear the search in onRightButtonClick.
            if (mListView.getSelectCount() == 0) {
                mBarView.setRightTextView("取消");
            } else {
                mBarView.setRightTextView("完成");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only when it still holds this activity's list, so a newer
        // instance's list is kept.
        if (mListView == findViewById(R.id.listView)) {
            mListView = null;
        }
        if (mCardOperationController != null) {
            mCardOperationController.close();
        }
        if (mTimeUtil != null) {
            mTimeUtil.quite();
        }
    }

    public static void open(Context activity) {
        // Records the analytics event before starting the screen.
        MobclickAgent.onEvent(activity, UmengKey.EXPORT_BUSINESS_CARD);
        activity.startActivity(new Intent(activity, CardExportActivity.class));
    }
}
