/*
 * Deletes a set of cards after the user confirms, with a non-cancelable loading dialog shown while
 * the work runs on a YNAsyncTask. deleteSelectCard shows the confirm dialog, and its positive
 * button calls deleteCard, which shows the loading dialog and starts netDelete. The background
 * step joins the IDs, calls Cards.cardDeleteBatch, clears local indexes, messages and card data
 * through localDelete, then lowers each group's card count. The completion step clears the ID set,
 * dismisses the dialog, shows a toast and calls the OnDeleteCardSuccessListener. mCardIds is
 * filled in the background step and read by the no-argument localDelete.
 */
package com.pellezo.card.controller.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class CardDeleteController extends YNController {

    private AlertDialog mLoading;
    /**
     * Array copy of the IDs being deleted, written in doInBackground before localDelete() reads
     * it.
     */
    private String[] mCardIds;
    /**
     * Replaced by each deleteSelectCard call; the confirm button reads this field when clicked,
     * not the method argument.
     */
    private HashSet<String> mCheckedCardIds = new LinkedHashSet<String>();
    /**
     * User ID taken once at construction and used for the local card and message lookups.
     */
    private String mUserID;
    private OnDeleteCardSuccessListener mOnDeleteCardSuccessListener;

    public CardDeleteController(YNCommonActivity mActivity) {
        super(mActivity);
        mUserID = UserSharePreferences.getId();
    }

    /**
     * 批量删除
     */
    public void deleteSelectCard(HashSet<String> checkedCardIds) {
        this.mCheckedCardIds = checkedCardIds;
        // An empty set only shows a toast; no dialog is opened.
        if (checkedCardIds.size() == 0) {
            ToastUtil.showNormalMessage("请选择名片");
        } else {
            new JwAlertDialog.Builder(mActivity)
                    .setTitle(R.string.affirmdelete)
                    .setMessage(R.string.deletecardtv)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the field, so the set from the latest deleteSelectCard call is
                            // deleted.
                            deleteCard(mCheckedCardIds);
                        }
                    }).create().show();
        }
    }

    /**
     * 根据传递过来的名片ID删除
     */
    public void deleteCard(HashSet<String> checkedCardIds) {
        showLoadingDialog();
        // mLoading can still be null when the activity was finishing; otherwise it is made
        // non-cancelable so it stays up until the task ends.
        if (mLoading != null) {
            mLoading.setCancelable(false);
        }
        netDelete(checkedCardIds);
    }

    private void netDelete(final HashSet<String> checkedCardIds) {
        // A null or empty set returns without starting the background task.
        if (checkedCardIds == null || checkedCardIds.size() <= 0) {
            return;
        }

        new YNAsyncTask<HashSet<String>, Void, String[]>() {
            @Override
            protected String[] doInBackground(HashSet<String>... params) {
                mCardIds = new String[checkedCardIds.size()];
                checkedCardIds.toArray(mCardIds);
                String cardIds = "";
                // Joins non-empty IDs with commas; {"a", "", "b"} gives "a,b".
                for (String s : checkedCardIds) {
                    if (!StringUtil.isEmpty(s)) {
                        cardIds = cardIds + s + ",";
                    }
                }

                if (!StringUtil.isEmpty(cardIds)) {
                    cardIds = cardIds.substring(0, cardIds.length() - 1);
                }
                // Runs Cards.cardDeleteBatch first, then the local cleanup, then the group count
                // updates.
                Cards.cardDeleteBatch(mActivity, cardIds);
                localDelete();

                if (!StringUtil.isEmpty(cardIds)) {
                    // Maps each group ID to a number of cards; each group's count is lowered by
                    // that number, e.g. group g with 2 becomes addGroupNum(g, -2).
                    Map<String, Integer> map = Cards.getGroupIdByCardId(cardIds);
                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                        Groups.addGroupNum(mActivity, entry.getKey(), -entry.getValue());
                    }
                }

                try {
                    // Holds the background step for 500 ms before it returns.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return new String[0];
            }

            @Override
            protected void onPostExecute(String[] strings) {
                super.onPostExecute(strings);

                // Clears the very set the caller passed in, so the caller's own selection becomes
                // empty.
                checkedCardIds.clear();
                dismissLoadingDialog();
                com.pellezo.card.tool.ToastUtil.showMessage(mActivity, ContextManager.getString(R.string.delete_succeed));

                if (mOnDeleteCardSuccessListener != null) {
                    mOnDeleteCardSuccessListener.onDeleteSuccess();
                }
            }
        }.executeOnExecutor(checkedCardIds);
    }

    //选择完后更新本地数据
    private void localDelete() {
        localDelete(mCardIds);
    }

    public void localDelete(final String[] cardIds) {
        // A null or empty array skips all clearing, but the MessageService refresh below still
        // runs.
        if (cardIds != null && cardIds.length > 0) {
            CardIndexes.clearBulk(mActivity, cardIds);

            for (String cardId : cardIds) {
                if (!TextUtils.isEmpty(cardId)) {
                    // Messages are deleted and clean() is called only for cards found for this
                    // user.
                    Card item = Cards.returnCardByCardId(mActivity, mUserID, cardId);
                    if (item != null) {
                        MessageActivity.deleteMessage(mActivity, mUserID, cardId);
                        item.clean();
                    }
                }
            }

            // Resets the same-card search and restarts it if a running instance exists.
            FindSameCardThread.clear();
            if (FindSameCardThread.FIND_SAME_CARD_THREAD != null) {
                FindSameCardThread.FIND_SAME_CARD_THREAD.startFind();
            }
        }

        MessageService.openRefresh(mActivity);
    }

    /**
     * 弹出 progressDialog
     */
    public void showProgressDialog() {
        // The styled dialog is made only when none exists; a dialog already made by
        // showLoadingDialog is reused without that style.
        if (mLoading == null) {
            mLoading = new ProgressDialog(mActivity, R.style.Dialog_No_Board);
        }

        mLoading.show();
        // The loading layout is set on the window after each show().
        mLoading.getWindow().setContentView(R.layout.loading_dialog);
    }

    private void showLoadingDialog() {
        // Skipped while the activity is finishing, since showing a dialog for a finishing activity
        // can fail.
        if (!mActivity.isFinishing()) {
            if (mLoading == null) {
                mLoading = new ProgressDialog(mActivity);
                mLoading.show();
                mLoading.getWindow().setContentView(R.layout.loading_dialog);
            } else {
                mLoading.show();
                mLoading.getWindow().setContentView(R.layout.loading_dialog);
            }
        }
    }

    public void setOnDeleteCardSuccessListener(OnDeleteCardSuccessListener onDeleteCardSuccessListener) {
        this.mOnDeleteCardSuccessListener = onDeleteCardSuccessListener;
    }

    private void dismissLoadingDialog() {
        if (!mActivity.isFinishing() && mLoading != null) {
            mLoading.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (!mActivity.isFinishing() && mLoading != null) {
            mLoading.dismiss();
        }
    }

    public static interface OnDeleteCardSuccessListener {
        /**
         * Called after the loading dialog is dismissed and the success toast is shown.
         */
        void onDeleteSuccess();
    }
}
