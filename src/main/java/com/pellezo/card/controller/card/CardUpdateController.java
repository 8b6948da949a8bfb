/*
 * Pulls the server's latest version of a card and applies it locally. When the device is online
 * and the card has an id, updateCard runs SyncTask to fetch sync data, then ApplyUpdateTask to
 * confirm the sync with the server. On confirmation, the fetched card is merged with local-only
 * fields of mCard, reindexed and saved, and its name is copied into stored messages. Both tasks
 * read mCard when they finish, so they work on whichever card was set last.
 */
package com.pellezo.card.controller.card;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.Tool;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class CardUpdateController extends YNController {

    private Card mCard;

    private Bundle mBundle;

    /**
     * Captured once at construction and used later to delete the message that triggered the
     * update.
     */
    private String mUserId = UserSharePreferences.getId();

    public CardUpdateController() {
        super(null);
    }

    public CardUpdateController(YNCommonActivity activity) {
        super(activity);

    }

    public CardUpdateController(YNCommonActivity activity, Card card, Bundle bundle) {
        this(activity);
        mCard = card;
        mBundle = bundle;
    }

    public void updateCard(Card card) {
        mCard = card;
        updateCard();
    }

    /**
     * Looks up the message's card on a plain thread, then hands it to updateCard, which replaces
     * mCard.
     */
    public void updateChatMessage(final ChatMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Card card = Cards.queryCardByTargetId(JwApplication.mContext, message.getUserid(), message.getTargetid());
                updateCard(card);
            }
        }).start();
    }

    /**
     * mCard must already be set, either by the three-argument constructor or by updateCard(Card).
     * If the device is offline or the card id is empty, nothing is sent.
     */
    public void updateCard() {

        if (Tool.hasInternet(ContextManager.getContext())) {
            SyncTask task = new SyncTask();
            if (!StringUtil.isEmpty(mCard.getCardID()))
                task.executeOnExecutor(mCard.getUserID(), mCard.getCardID());
        }
    }

    private class SyncTask extends YNAsyncTask<String, String, Map<String, Object>> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            String userId = params[0];
            String cardId = params[1];
            return NetMethods.getInstance(ContextManager.getContext()).requestGetSync(userId, cardId);
        }

        /**
         * A null result ends the chain. Otherwise the fetched card moves on with isUpdate true,
         * and the ids are read from mCard again.
         */
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result != null) {
                Card card = (Card) result.get("KEY_CARD");
                new ApplyUpdateTask(true, card).executeOnExecutor(mCard.getUserID(), mCard.getCardID());
            }
        }

    }

    private class ApplyUpdateTask extends YNAsyncTask<String, String, Boolean> {

        private boolean isUpdate;

        /**
         * Gates every local effect in onPostExecute; the two-argument constructor sets it to true.
         */
        private boolean forground;

        private Card card;

        public ApplyUpdateTask(boolean isUpdate, Card card, boolean foreground) {
            this.isUpdate = isUpdate;
            this.card = card;
            this.forground = foreground;
        }

        public ApplyUpdateTask(boolean isUpdate, Card card) {
            this(isUpdate, card, true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String userId = params[0];
            String cardId = params[1];

            return NetMethods.getInstance(ContextManager.getContext()).requestApplySync(userId, cardId, isUpdate);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (forground) {
                // Content comes from the server card, while ids, images, remark, groups, privacy,
                // the start fields and the timestamps are copied from the local mCard.
                if (isUpdate && isSuccess && card != null) {

                    // isSuccess is true in this branch, so the update flag ends up false.
                    card.setUpdate(!isSuccess);
                    card.setCardID(mCard.getCardID());
                    card.setImageID(mCard.getImageID());
                    card.setUserID(mCard.getUserID());
                    card.setStore(mCard.getStore());
                    card.setCardType(mCard.getCardType());
                    card.setTargetId(mCard.getTargetId());
                    card.setPrivacy(mCard.getPrivacy());
                    card.setImagePath(mCard.getImagePath());
                    card.setImageSmallPath(mCard.getImageSmallPath());
                    card.setRemark(mCard.getRemark());
                    card.setGroupID(mCard.getGroupID());
                    card.setGroupName(mCard.getGroupName());

                    card.setSignature(mCard.getSignature());
                    card.setLastupdate(mCard.getLastupdate());
                    card.contactRawId = mCard.contactRawId;
                    card.setVerifyTime(mCard.getVerifyTime());
                    card.picUrl = mCard.picUrl;
                    card.backPicUrl = mCard.backPicUrl;

                    card.setLocalSourceType("-1");
                    card.setSourceType("-1");

                    card.setStart(mCard.getStart());
                    card.setStartTime(mCard.getStartTime());

                    // The search index and the database row both receive the merged card.
                    SearchIndex.indexCardSingle(card);
                    Cards.updateCardByCardID(ContextManager.getContext(), card);

                    if (mActivity != null) {
                        mActivity.startThreadRun();
                    }
                    // Missing name parts count as empty. For example, lastName "A" with firstName
                    // null gives "A", and if both are missing, card.name is used.
                    String fullName = (card.lastName == null ? "" : card.lastName)
                            + (card.firstName == null ? "" : card.firstName);
                    updateUserName(card.targetId, TextUtils.isEmpty(fullName) ? card.name
                            : fullName);
                } else if (!isUpdate && isSuccess) {
                    mCard.setUpdate(false);
                    Cards.updateCardIsUpdate(ContextManager.getContext(), mCard.getUserID(), mCard.getCardID(), false);
                }
                refreshMainList();
                // bundle!=null说明从消息界面过来
                if (mBundle != null) {
                    // The message to delete is identified by the bundle's msgid entry together
                    // with the card's targetId.
                    String sequence = mBundle.getString("msgid");
                    MessageActivity.deleUpdateMsgFromCS(ContextManager.getContext(), mUserId, mCard.targetId, sequence);
                }

                // The event is posted on every foreground finish, whether or not the server
                // confirmed.
                EventBus.getDefault().post("message_activity_update");
            }
        }

    }

    /**
     * Asks the main screen, over EventBus, to redraw its list.
     */
    private void refreshMainList() {
        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
    }

    /**
     * Renames every stored message of the current user from this source. Quotes in targetId are
     * doubled for the SQL literal, and empty input skips the update.
     */
    private void updateUserName(String targetId, String newName) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(newName))
            return;

        String where = "userid=" + UserSharePreferences.getId() + " and sourceId='" + targetId.replace("'", "''") + "'";
        ContentValues values = new ContentValues();
        values.put("sourceName", newName);
        JwMessages.updateMessage(ContextManager.getContext(), values, where, null);
    }

}
