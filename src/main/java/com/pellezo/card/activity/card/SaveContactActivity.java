/*
 * Lists the user's cards that are not yet saved to the phone's address book and lets the user save
 * a chosen set of them. Each background run does one of two things: it rereads the stored unsaved
 * list through UnsaveCardController, when a previous check is recorded in preferences and mIsFirst
 * is set, or it rescans phone contacts through SaveContactController and stores the result.
 * handlerMessage then shows the returned cursor, updates the counts and the empty view, and
 * records the check. mReScan decides which controller's select map feeds select-all and the
 * removal of cards that are already saved. Saving waits until onBack sets mIsAllStop, so a save
 * clicked earlier is queued in mIsClickSaveEvent and carried out there.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.Contact;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.UnsaveCardController;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.util.NullCursor;
import com.pellezo.card.util.data.UserChangePreferences;
import com.pellezo.card.view.RoundProgressDialog;
import com.pellezo.card.view.SaveContactLoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 未存储联系人的过程为
 * 1。判断是否更新
 * 2。未更新的话取出已有的进行未保存的排除
 * 3。在所有的列表中查找未保存的（第一次或者更新后）
 */
public class SaveContactActivity extends YNCommonActivity implements OnBackListener<String> {

    private CardExportListView mCardExportListView;
    private YNTextView mSaveButtonView;

    private View mReScanButton;
    private TextView mReScanTextView;//上次检测时间

    private SaveContactController mSaveContactController;//保存手机联系人
    private SaveContactLoadingDialog mLoadingDialog;//检测对话框
    private RoundProgressDialog mRoundProgressDialog;//保存联系人保存进度
    /**
     * Set when the user is sent to the app settings page from the permission prompt.
     */
    private boolean mIsGoOpenContact = false;
    /**
     * Becomes true in onBack once list loading reports completion; until then saving is deferred
     * and select-all only shows a wait message.
     */
    private boolean mIsAllStop = false;
    /**
     * Records a save click made before loading finished, so onBack can carry out that save.
     */
    private boolean mIsClickSaveEvent = false;
    private View mNoneView;
    private UnsaveCardController mUnsaveController;
    /**
     * Thread tag sent when the user agrees to continue a long check; doBackground then passes true
     * to firstMatchCard.
     */
    private static final String CHECK_MORE_THAN_GO_ON = "2";

    /**
     * Cleared by the first non-null result and set again after a save; together with the stored
     * check flag, it chooses rereading the stored list over rescanning.
     */
    private boolean mIsFirst = true;

    /**
     * True when the shown list came from a rescan, so selections come from SaveContactController
     * rather than UnsaveCardController.
     */
    private boolean mReScan = false;
    /**
     * False only when the stored list is reread after a save; handlerMessage then leaves the
     * selection count unset and the button at zero.
     */
    private boolean mIsGetSelect = true;
    private static final String RE_SCAN_CARD = "1";//重新扫描
    private static final String SAVE_CARD_TO_LOCAL = "3";//保存到本地

    /**
     * Remind box type codes, passed to showRemindBox and switched on in both button callbacks.
     */
    private static final int REMIND_TYPE_GO_ON_CHECK_CARD = 1;
    private static final int REMIND_TYPE_NO_PERMISSION = 2;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The last string resource is the same label that onSelect and onRightButtonClick use for
        // the bar's right button.
        super.onCreate(saveInstanceState, R.layout.activity_card_save_contact, R.string.jw_not_save_local_contacts, R.string.jw_cancel_all_select);
    }

    @Override
    protected void initView() {
        super.initView();

        mCardExportListView = (CardExportListView) findViewById(R.id.listView);
        mSaveButtonView = (YNTextView) findViewById(R.id.save);
        mReScanButton = findViewById(R.id.update);
        mReScanTextView = (TextView) findViewById(R.id.updateTime);
        mNoneView = findViewById(R.id.none_view);
    }

    @Override
    protected void initData() {
        super.initData();

        mRoundProgressDialog = new RoundProgressDialog(this);
        //三个过程 1.重新扫描  2。取出数据库数据   3.保存到手机
        mSaveContactController = new SaveContactController(this);
        mUnsaveController = new UnsaveCardController(this);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerViews(mReScanButton);
        mCardExportListView.setOnSelectListener(new CardExportListView.OnSelectListener() {

            @Override
            public void onSelect(Card card) {

                // The label offers cancel-select-all only when every item is selected, e.g. 5 of
                // 5; at 4 of 5 it offers select-all again.
                if (mCardExportListView.getSelectCount() == mCardExportListView.getSize()) {
                    mBarView.setRightTextResource(R.string.jw_cancel_all_select);
                } else {
                    mBarView.setRightTextResource(R.string.select_all);
                }
                setButtonNum(mCardExportListView.getSelectCount());
            }
        });
        mCardExportListView.setFloatView(true);
        mCardExportListView.getAdapterController().setNewSortType(2);
        mSaveButtonView.setOnBackListener(new OnYNBackListener() {
            @Override
            public boolean checkParams() {
                MobclickAgent.onEvent(SaveContactActivity.this, "SAVE_TO_ADDRESS");
                // Saving needs write access to contacts; without it the settings prompt is shown
                // and false is returned, otherwise the parent check decides.
                boolean check = true;
                //1。判断权限
                if (!PermissionsChecker.isCheckWritContact()) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                    check = false;
                } else {
                    check = super.checkParams();
                }
                return check;
            }

            @Override
            public boolean onItemClick(View view, int position, Object data) {

                boolean autoStop = true;
                showSaveProgress();
                // removeSelect receives the active controller's map and the adapter's selection
                // map before anything is saved.
                Map<String, Card> map = mCardExportListView.getAdapterController().getSelectMap();
                //取出已保存的联系人，如果有，不再保存
                mSaveContactController.removeSelect(getSelectMap(), map);

                // Saving starts at once only after loading has finished; otherwise the check
                // dialog stays up and onBack saves later.
                if (mIsAllStop) {
                    mSaveContactController.saveLocalContact(map, mSaveToContactsListener);
                } else {
                    //数据未加载完，加载完成后在onBack中保存
                    showProgressDialog();
                    mIsClickSaveEvent = true;
                }
                // Returns false when the parent handler reports the click as handled, and true
                // otherwise.
                return super.onItemClick(view, position, data) ? false : autoStop;
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.update:
                MobclickAgent.onEvent(this, "RECHECK_NO_SAVE_ADDRESS_BOOK");
                // A rescan is refused only when neither read nor write permission is granted;
                // either one is enough to start it.
                if (!(PermissionsChecker.isCheckReadContact() || PermissionsChecker.isCheckWritContact())) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                } else {
                    showProgressDialog();
                    // The adapter is reset to all-selected and its removed-selection map is
                    // emptied, so earlier deselections do not carry into the new scan.
                    mCardExportListView.getAdapterController().setIsAllSelect(true);
                    mCardExportListView.getAdapterController().mRemoveSelectMap.clear();
                    startThreadRun(RE_SCAN_CARD);
                }
                break;
        }
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        super.onRemindBoxRightButtonClick(type);
        switch (type) {
            case REMIND_TYPE_GO_ON_CHECK_CARD:
                // Continuing a long check reruns the background task with CHECK_MORE_THAN_GO_ON,
                // which lets firstMatchCard go ahead.
                showProgressDialog();
                startThreadRun(CHECK_MORE_THAN_GO_ON);
                break;
            case REMIND_TYPE_NO_PERMISSION:
                SystemUtil.startAppDetailSettingActivity(this);
                mIsGoOpenContact = true;
                break;
        }
    }

    //加载时间长 弹出dialog
    @Override
    public void showProgressDialog() {
        // Any framework request for a progress dialog shows the contact check dialog instead.
        showCheckDialog();
    }

    private void showCheckDialog() {
        // The dialog is created on first use and reused afterwards.
        if (mLoadingDialog == null) {
            mLoadingDialog = new SaveContactLoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissCheckDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onRemindBoxLeftButtonClick(int type) {
        super.onRemindBoxLeftButtonClick(type);
        switch (type) {
            // Declining a long check closes the screen.
            case REMIND_TYPE_GO_ON_CHECK_CARD:
                onLeftButtonClick(null);
                break;
            case REMIND_TYPE_NO_PERMISSION:
                // Declining the permission prompt closes the screen only when no earlier check is
                // recorded; otherwise the screen stays open.
                if(!PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false)) {
                    onLeftButtonClick(null);
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, int type, KeyEvent event) {
        if (type == 1) {
            //后退
            onLeftButtonClick(null);
        }
        return super.onKey(dialog, keyCode, type, event);
    }

    @Override
    protected void progress(Object... params) {
        super.progress(params);
        // Reached through publishProgress when firstMatchCard returns false; the right button
        // resumes the check and the left one closes the screen.
        showRemindBox(new String[]{"取消", "继续"}, "检测可能需要等待较长时间，是否继续", "提醒", REMIND_TYPE_GO_ON_CHECK_CARD);
    }

    @Override
    protected Object doBackground(Object... params) {

        Cursor cursor ;
        // Both controllers are given the list view on every run, before either of them is used.
        mSaveContactController.setCardExportListView(mCardExportListView);
        mUnsaveController.setCardExportListView(mCardExportListView);
        // Reset on each run, so only a reread triggered by a save turns it off.
        mIsGetSelect = true;
        // Rereading the stored list happens only after a recorded check and while mIsFirst is set,
        // as on first open or right after a save.
        if (PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false) && mIsFirst) {
            mReScan = false;
            // With params ["3"] this becomes false; with no params or ["1"] it stays true.
            mIsGetSelect = !(params != null && params.length > 0 && params[0].equals(SAVE_CARD_TO_LOCAL));

            cursor = mUnsaveController.getAllUnsaveCard(mIsGetSelect, this);
        } else {

            // True only for exactly one param equal to "2"; a rescan tagged "1" gives false.
            boolean showCheckGreatCount = (params != null && params.length == 1 && CHECK_MORE_THAN_GO_ON.equals(params[0]));
            if (PermissionsChecker.isCheckReadContact()) {
                //取出所有手机联系人中在我们库中有的人
                if (!mSaveContactController.firstMatchCard(showCheckGreatCount)) {
                    // A null result makes handlerMessage skip all updates, so the screen waits for
                    // the user's answer to the prompt.
                    publishProgress();
                    cursor = null;
                } else {
                    // After a completed match, the check flag and save time are stored, mReScan is
                    // set, and the unsaved cursor is written through UnsaveCardController.
                    UserChangePreferences.setCheckSaveContact();
                    UserChangePreferences.updateSaveTime();
                    mReScan = true;
                    cursor = mSaveContactController.getNotSaveContactLocalCursor(this);
                    mUnsaveController.insertUnsaveCard(cursor);
                }
            } else {
                // Without read permission an empty NullCursor is returned, so handlerMessage shows
                // the empty view but stores no check flag or count.
                cursor = new NullCursor();
            }
        }

        return cursor;
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        // A null result means the check was paused for the continue prompt.
        if (obj != null) {
            mIsFirst = false;
            Cursor cursor = (Cursor) obj;
            // An empty result hides the list, the save button and the bar's right button, and
            // shows the permission prompt if either permission is missing.
            if (cursor.getCount() == 0) {
                //未开启权限
                if (!(PermissionsChecker.isCheckReadContact() && PermissionsChecker.isCheckWritContact())) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                }
                mCardExportListView.setVisibility(View.GONE);
                mSaveButtonView.setVisibility(View.GONE);
                mBarView.getRightView().setVisibility(View.INVISIBLE);
                mNoneView.setVisibility(View.VISIBLE);
            } else {
                mCardExportListView.setVisibility(View.VISIBLE);
                mSaveButtonView.setVisibility(View.VISIBLE);
                mBarView.getRightView().setVisibility(View.VISIBLE);
                mNoneView.setVisibility(View.GONE);
            }
            //标记已检测过未保存联系人
            if (!(cursor instanceof NullCursor)) {
                PreferenceWrapper.put(PreferenceWrapper.getUserId(), "check_unsave_card_contact", true);
                PreferenceWrapper.commit();
            }

            // The selection count is set to the full row count only when rows are meant to start
            // selected.
            if (mIsGetSelect) {
                mCardExportListView.getAdapterController().setSelectCount(cursor.getCount());
            }
            mCardExportListView.getAdapterController().setGetCardAllData(true);
            mCardExportListView.setCursor(cursor);
            mCardExportListView.setAdapter(new ArrayList<Card>());
            mCardExportListView.getAdapterController().clearCacheCard();
            mCardExportListView.getAdapterController().closeHistoryCursor();
            if (mIsGetSelect) {
                setButtonNum(cursor.getCount());
            } else {
                setButtonNum(0);
            }
            if (!(cursor instanceof NullCursor)) {
                String update = UserChangePreferences.getUpdateTime();
                // Falls back to the current time when no check time has been stored.
                if (StringUtil.isEmpty(update)) {
                    update = TimeUtil.getNowTime("yyyy-MM-dd HH:mm");
                }
                mReScanTextView.setText(getString(R.string.jw_last_check_time, update));
                // The unsaved count is kept in preferences and also passed to
                // ChatMessages.insertUnsaveCard.
                PreferenceWrapper.put(PreferenceWrapper.getUserId(), "unsave_card_count", cursor.getCount());
                PreferenceWrapper.commit();
                ChatMessages.insertUnsaveCard(this, cursor.getCount());
            }
            dismissCheckDialog();
        }
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        //判断全选状态，并把全选状态置于cardExportListView
        if (!mIsAllStop) {
            ToastUtil.showFailMessage("数据加载中，请稍后...");
        } else {
            int count;
            // The current label decides the action: cancel-select-all clears the selection, and
            // anything else selects all.
            if (mBarView.getRightTextView().getText().equals(getString(R.string.jw_cancel_all_select))) {
                mCardExportListView.selectNotAll();
                mBarView.setRightTextResource(R.string.select_all);
                setButtonNum(0);
            } else {
                if (mReScan) {
                    // The count is the active controller's map size; a map with 12 entries gives a
                    // button reading 12.
                    count = mSaveContactController.getSelectMap().size();
                    mCardExportListView.selectAll(mSaveContactController.getSelectMap(), count);
                } else {
                    count = mUnsaveController.getSelectMap().size();
                    mCardExportListView.selectAll(mUnsaveController.getSelectMap(), count);
                }
                mBarView.setRightTextResource(R.string.jw_cancel_all_select);
                setButtonNum(count);
            }
        }

    }

    /**
     * 获取选择列表
     *
     * @return 选择的名片
     */
    private Map<String, Card> getSelectMap() {
        // Rescan results keep their selection in SaveContactController, while the stored list
        // keeps it in UnsaveCardController.
        return mReScan ? mSaveContactController.getSelectMap() : mUnsaveController.getSelectMap();
    }

    private void setButtonNum(int num) {
        // Zero disables the button and shows the plain label; any other count enables it and shows
        // the number.
        if (num == 0) {
            mSaveButtonView.setEnabled(false);
            mSaveButtonView.setText(getString(R.string.jw_save_contract));
        } else {
            mSaveButtonView.setEnabled(true);
            mSaveButtonView.setText(getString(R.string.jw_save_contract_white_num, num + ""));
        }
    }

    /**
     * 弹出保存到通讯录的进度条
     */
    private void showSaveProgress() {
        mRoundProgressDialog.show();
        mRoundProgressDialog.setProgress(0);
        // The maximum is the selected count, so for 8 selected cards the progress values reported
        // by OnProgressChanged are measured against 8.
        mRoundProgressDialog.setMax(mCardExportListView.getSelectCount());
    }

    /**
     * Receives save progress and completion from saveLocalContact.
     */
    Contact.OnSaveCardToContactsListenerImp mSaveToContactsListener = new Contact.OnSaveCardToContactsListenerImp() {

        @Override
        public void OnProgressChanged(int progress) {
            super.OnProgressChanged(progress);
            mRoundProgressDialog.setProgress(progress);
        }

        @Override
        public void OnInsertFinished() {
            super.OnInsertFinished();
            mRoundProgressDialog.dismiss();
            //保存到手机后，更新此界面
            mIsFirst = true;

            // Clears the selection and rereads the stored list with SAVE_CARD_TO_LOCAL, which
            // takes the stored-list branch because mIsFirst was just set.
            mCardExportListView.getAdapterController().selectNotAll();
            startThreadRun(SAVE_CARD_TO_LOCAL);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a list view or adapter controller that was never created.
        if(mCardExportListView != null && mCardExportListView.getAdapterController() != null) {
            mCardExportListView.getAdapterController().closeCursor();
        }
    }

    @Override
    public void onBack(String[] obj) {
        // Only a single "true" value switches the label to cancel-select-all; any other payload
        // leaves it unchanged.
        if (obj != null && obj.length == 1 && "true".equals(obj[0])) {
            mBarView.setRightTextResource(R.string.jw_cancel_all_select);
        }
        // Marks loading as finished whatever the payload, which unblocks both saving and
        // select-all.
        mIsAllStop = true;
        if (mIsClickSaveEvent) {
            mIsClickSaveEvent = false;
            // removeSelect already ran in onItemClick, so the adapter's select map is saved
            // directly here.
            mSaveContactController.saveLocalContact(mCardExportListView.getAdapterController().getSelectMap(), mSaveToContactsListener);
        }
    }

    public static void open(Activity context) {
        Intent intent = new Intent(context, SaveContactActivity.class);
        context.startActivity(intent);
    }
}
