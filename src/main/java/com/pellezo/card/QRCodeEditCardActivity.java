/*
 * Saves a card whose fields were filled from a scanned QR code, off the UI thread. save() starts
 * SaveNewCardTask, which builds the display name and calls saveCardToDataBase(). That method
 * either updates the stored card with the same target id or inserts a new one, indexes it for
 * search and starts MessageService. If the stored match is the user's own card (cardType "1"),
 * nothing is written: the worker posts SHOEDIALOGMYCARD to mHandler and sets isMyCard. That flag
 * then stops the new-card broadcast and the post-save navigation. mCard, isMyCard and mHandler are
 * shared between the worker and the main thread.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QRCodeEditCardActivity extends EditDetailActivity {

    public static final String QRCODE_RESULT = "qrcoderesult";
    public static final String QRCODE_EDIT = "qrcodeedit";
    public static final String QRCODE_SIGN = "jingweicard";
    /**
     * Message code that mHandler turns into the "is this your card" dialog.
     */
    private static final int SHOEDIALOGMYCARD = 1001;
    private Handler mHandler;
    /**
     * Written on the worker thread by saveCardToDataBase() and read afterwards in doInBackground
     * and onPostExecute.
     */
    private boolean isMyCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the main looper and lets the worker thread show a
        // dialog.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOEDIALOGMYCARD:
                        JwAlertDialog dialogDilg = new JwAlertDialog.Builder(QRCodeEditCardActivity.this)
                                .setTitle(QRCodeEditCardActivity.this.getString(R.string.looknoticetitle))
                                .setMessage(QRCodeEditCardActivity.this.getString(R.string.isyourcard))
                                .setPositiveButton(QRCodeEditCardActivity.this.getString(R.string.sure),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                QRCodeEditCardActivity.this.hideInputMethod();
                                                NavigatTabActivity.startActivityAndClosePre(QRCodeEditCardActivity.this, null);
                                                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN));
                                                QRCodeEditCardActivity.this.finish();
                                            }

                                        }).create();
                        // The dialog has only a confirm button, and touching outside cannot
                        // dismiss it, so the user must confirm to leave this screen.
                        dialogDilg.setCanceledOnTouchOutside(false);
                        dialogDilg.show();
                        break;
                }

            }
        };

    }

    @Override
    void save() {
        // A save task is started only when getCardInfo() returns false, and a fresh task is
        // created each time, since an AsyncTask instance can execute once.
        if (!getCardInfo()) {
            new SaveNewCardTask(this).customExecute(mCard);
        }
    }

    class SaveNewCardTask extends AsyncTask<Card, Void, Void> {
        WeakReference<Activity> mRef;
        private ProgressDialog mProgressDlg;

        public SaveNewCardTask(Activity act) {
            super();
            mRef = new WeakReference<Activity>(act);
        }

        /**
         * Use this instead of execute() so the progress dialog is visible before the background
         * work begins.
         */
        public void customExecute(Card params) {
            if (mProgressDlg == null) {
                mProgressDlg = ProgressDialog.show(mRef.get(), "", QRCodeEditCardActivity.this.getString(R.string.saveing), true, true);
                // Overrides the cancelable flag passed to show(), so back cannot dismiss the
                // dialog while saving.
                mProgressDlg.setCancelable(false);
            } else {
                mProgressDlg.show();
            }
            super.execute(params);
        }

        @Override
        protected Void doInBackground(Card... params) {

            StringBuilder builder = new StringBuilder();
            // Joins the non-empty English parts with spaces, e.g. first "Lei", last "Li" gives
            // "Lei Li"; a first name alone keeps a trailing space ("Lei ").
            if (!TextUtils.isEmpty(mCard.getEnFirstName())) {
                builder.append(mCard.getEnFirstName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnMiddleName())) {
                builder.append(mCard.getEnMiddleName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnLastName())) {
                builder.append(mCard.getEnLastName());
            }
            mCard.setEnName(builder.toString());
            // The local name is last name then first name with no separator, then the English name
            // is appended after a space. E.g. "Li" + "Lei" + " Lei Li" gives "LiLei Lei Li"; with
            // no local name it is just the English name.
            mCard.name = mCard.lastName + mCard.firstName;
            mCard.name += TextUtils.isEmpty(mCard.getEnName()) ? "" :
                    TextUtils.isEmpty(mCard.name) ? mCard.getEnName() : " " + mCard.getEnName();
            saveCardToDataBase();

            if (!isMyCard) {
                sendNewCardBroadcast();
            }
            // Going offline only produces a log entry; the card is still saved locally.
            if (!Tool.hasInternet(mRef.get())) {
                DebugLog.logd(getString(R.string.networkUnavailable));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after saving. When isMyCard is set, this method only closes
            // the progress dialog and leaves navigation to the dialog shown via mHandler.
            Tool.dismissDialog(QRCodeEditCardActivity.this, mProgressDlg);

            if (!isMyCard) {
                Intent intentToService = new Intent(QRCodeEditCardActivity.this.getApplicationContext(),
                        MessageService.class);
                QRCodeEditCardActivity.this.startService(intentToService);

                QRCodeEditCardActivity.this.hideInputMethod();

                Intent intent = new Intent(QRCodeEditCardActivity.this, NavigatTabActivity.class);
                // CLEAR_TOP closes any activities above an existing NavigatTabActivity in the task
                // rather than stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                QRCodeEditCardActivity.this.startActivity(intent);

                ToastUtil.showSucceeImageToast(QRCodeEditCardActivity.this.getApplicationContext(),
                        getString(R.string.create_card_success));

                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN));
                QRCodeEditCardActivity.this.finish();
            }

        }
    }

    /**
     * Must run off the main thread, because it posts to mHandler instead of showing UI directly. A
     * null result from the target lookup returns without saving or starting the service.
     */
    private void saveCardToDataBase() {
        // 保存名片到数据库
        mCard.setCardID(Tool.getUUID());
        mCard.setUserID(PreferenceWrapper.get("userID", "0"));
        mCard.setUpdate(false);
        mCard.setGroupID("1");
        mCard.setGroupName(getString(R.string.groupname1));
        mCard.setIsnew("1");
        mCard.setMiddleResult("0");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        mCard.setCardtype("0");
        mCard.setDateLine("" + System.currentTimeMillis());
        mCard.setLastupdate("" + System.currentTimeMillis());
        String mUserID = PreferenceWrapper.get("userID", "0");
        // A target id of "-1" skips the lookup and always inserts a new card.
        if (!"-1".equals(mCard.getTargetId())) {
            int cardCount = Cards.returnCardCountByTargetID(mContext, mUserID,
                    mCard.getTargetId());
            if (cardCount > 0) {// 有则更新，否则插入
                Card oldCard = Cards.returnCardByTargetId(mContext, mUserID,
                        mCard.getTargetId());
                if (oldCard == null)
                    return;
                if (oldCard.cardType.equals("1")) {
                    // Leaves the stored card untouched, and returns before the service start at
                    // the end of the method.
                    mHandler.sendEmptyMessage(SHOEDIALOGMYCARD);
                    isMyCard = true;
                    return;
                }

                mCard.doUpdate();
                // Restores the stored card id after doUpdate() so updateCardByCardID overwrites
                // the existing row, keeping its store value and remote photo path.
                mCard.setCardID(oldCard.getCardID());
                mCard.setStore(oldCard.getStore());
                mCard.setPhotoRemotePath(oldCard.getPhotoRemotePath());
                Cards.updateCardByCardID(mContext, mCard);
                SearchIndex.indexCardSingle(mCard);
            } else {
                mCard.doQRcodeNewCard();// 新名片
                SearchIndex.indexCardSingle(mCard);

                Cards.insertCard(this, mCard);

            }
        } else {
            mCard.doQRcodeNewCard();// 新名片
            SearchIndex.indexCardSingle(mCard);
            Cards.insertCard(this, mCard);
        }
        startService(new Intent(this, MessageService.class));
    }

    /**
     * 发送新卡片广播
     */
    private void sendNewCardBroadcast() {
        DebugLog.logd("tester is testing", "ORCodeEdit----sendbroadcast");
        // Carries the new card id in a one-element list, together with a flag asking receivers to
        // check the trial dialog.
        Intent intent = new Intent("com.pellezo.card.action.newcard");
        ArrayList<String> cardids = new ArrayList<String>(1);
        cardids.add(mCard.cardID);
        intent.putStringArrayListExtra(
                "INTENT_KEY_NEW_CARD",
                cardids);
        intent.putExtra("isCheckTrialDialog", true);
        JwApplication.mContext.sendBroadcast(intent);
    }

    @Override
    void showCardScreenshot(String picPath) {

    }

}
