package com.pellezo.card.controller.message;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.MessageRequest;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.message.MessageMaintenanceThread;
import com.pellezo.card.message.MessageManager;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.List;

/**
 * 消息列表
 */
public class MessageController {
    /**
     * Read once when the controller is created; every query and push statistic below uses this
     * value.
     */
    private String mUserID = UserSharePreferences.getId();
    /**
     * Bound to the main looper, so the NavigatTabActivity calls and the posted unread-count
     * refresh run on the UI thread even though they are sent from the background task.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            if (b != null) {
                String type = b.getString("type");
                String isRead=b.getString("status");
                int push = b.getInt("push");
                // Only recommendation messages found while the app was in the background or the
                // screen was locked send push 1. Foreground recommendations send 2 and are only
                // recorded as statistics.
                if (push == 1) {
                    NavigatTabActivity.createPush(JwApplication.mContext, mUserID, type, isRead, null);
                } else {
                    NavigatTabActivity.statisticsPush(JwApplication.mContext, mUserID, type, isRead, null);
                }
            }
        }
    };

    /**
     * 获取消息列表
     */
    public void getMessageList() {
        // The task runs on an executor, so the maintenance thread and offline fetch below start
        // without waiting for it.
        new MainMessageLoadTask().executeOnExecutor();

        MessageMaintenanceThread.getInstance().start();

        MessageManager.getInstance().obtainOfflineMessage();

    }

    private class MainMessageLoadTask extends YNAsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // The largest stored message id for this user is passed to the request. With nothing
            // stored, "0" is sent.
            String msgId = DaoBase.queryMaxMsgId(mUserID);
            if (TextUtils.isEmpty(msgId)) {
                msgId = "0";
            }
            int swapCount = 0;
            JwMessage swapMsg = null;
            JwMessage updateMsg = null;
            int updateCount = 0;
            JwMessage rcdMsg = null;
            int rcdCount = 0;
            int addcountback = 0;
            int uCount = 0, cCount = 0;
            List<JwMessage> list = MessageRequest.getMsgArray(mUserID, msgId, false);
            if (list != null && !list.isEmpty()) {
                ContentValues values = new ContentValues();
                for (int i = 0, j = list.size(); i < j; i++) {
                    JwMessage msg = list.get(i);
                    // A TYPE_HAS_HIS_CARD message is skipped; it is neither stored nor counted.
                    if (msg != null && msg.type.equals(JwMessage.TYPE_HAS_HIS_CARD)) {
                        continue;
                    }

                    values.clear();
                    values.put("userid", mUserID);
                    values.put("sourceId", msg.sourceId);
                    values.put("sourceName", msg.sourceName);
                    values.put("sourceCompany", msg.sourceCompany);
                    values.put("sourceTitle", msg.sourceTitle);
                    values.put("id", msg.msg_id);
                    values.put("type", msg.type);
                    values.put("distance", msg.distance);
                    values.put("sourcePhoto", msg.sourcePhoto);
                    values.put("sourcePhotoLocalPath", msg.sourcePhotoLocalPath);
                    values.put("cardId", msg.cardId);
                    values.put("dateline", msg.dateline);
                    values.put("isread", msg.isread);
                    values.put("totalCount", msg.totalCount);
                    values.put("contactCount", msg.contactCount);
                    values.put("contactedCount", msg.contactedCount);
                    values.put("messageSource", msg.from);
                    // The colleague is appended after "@@@", so readers of Content must split on
                    // it. For example, Content "abc" with colleague "X" is stored as "abc@@@X".
                    values.put("Content", msg.Content + (TextUtils.isEmpty(msg.colleague) ? "" : ("@@@" + msg.colleague)));
                    // A message is inserted and counted only when no row exists yet for its id,
                    // sourceId and type, so fetching the same list again adds and notifies
                    // nothing.
                    int count = JwMessages.queryMessageBuyId(JwApplication.mContext, msg.msg_id, msg.sourceId, msg.type);
                    if (count <= 0) {
                        JwMessages.insertMessage(JwApplication.mContext, values);
                        if (msg.type.equals(JwMessage.TYPE_SWAP_CARD)) {
                            swapCount++;
                            swapMsg = msg;
                        }
                        // Update and recommendation notifications are built only in the background
                        // or on the lock screen. In the foreground, recommendations only feed
                        // addcountback.
                        if (SystemUtil.isBackground() || SystemUtil.isLockScreen()) {
                            if (msg.type.equals(JwMessage.TYPE_CARD_UPDATE)) {
                                updateCount++;
                                updateMsg = msg;
                            } else {

                                if (JwMessage.isRecommend(msg.type)) {
                                    rcdCount++;
                                    rcdMsg = msg;
                                    if (msg.type.equals(JwMessage.TYPE_COLLEAGUE_CARD)) {
                                        cCount++;
                                    } else {
                                        uCount++;
                                    }
                                }
                            }
                        } else {
                            if (JwMessage.isRecommend(msg.type)) {
                                addcountback++;
                                if (msg.type.equals(JwMessage.TYPE_COLLEAGUE_CARD)) {
                                    cCount++;
                                } else {
                                    uCount++;
                                }
                            }
                        }
                    }
                }
                // Uses the last new swap message in the list. The notification is shown only if
                // that message is unread and the message screen is not on top.
                if (swapCount > 0 && swapMsg != null && "0".equals(swapMsg.isread) && !MessageActivity.isActivityTop()) {
                    SystemUtil.printlnInfo("有名片交换请求:" + swapCount);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("jwcard://main/"));
                    intent.putExtra("NEW_MESSAGE_ABOARD", true);
                    String msg = swapMsg.sourceName + ContextManager.getString(com.pellezo.card.R.string.request_changecard);
                    LauncherUtil.showNotification(103, msg, msg, intent);
                }
                if (updateCount > 0) {
                    NavigatTabActivity.setUpNotification(updateMsg, updateCount, 1, "");
                }

                if (rcdCount > 0) {
                    // "257" when at least one non-colleague recommendation was counted, "258" when
                    // all were colleague cards. uCount and cCount add up over both the background
                    // and foreground branches.
                    String actionType = uCount > 0 ? "257"
                            : "258";
                    NavigatTabActivity.setUpNotification(rcdMsg, rcdCount, 2, actionType);
                    Message message = mHandler.obtainMessage();
                    message.what = MainActivity.PUSH_STATISTICS;

                    Bundle bundle = new Bundle();
                    // push 1 with status "0" makes the handler call createPush.
                    bundle.putInt("push", 1);
                    bundle.putString("type", actionType);
                    bundle.putString("status", "0");
                    message.setData(bundle);

                    mHandler.sendMessage(message);
                }

                if (addcountback > 0) {
                    String actionType = uCount > 0 ? "257"
                            : "258";
                    if (mHandler != null) {
                        Message message = mHandler.obtainMessage();
                        message.what = MainActivity.PUSH_STATISTICS;

                        Bundle bundle = new Bundle();
                        // push 2 with status "3" makes the handler call statisticsPush.
                        bundle.putInt("push", 2);
                        bundle.putString("type", actionType);
                        bundle.putString("status", "3");
                        message.setData(bundle);

                        mHandler.sendMessage(message);
                    }
                }

                ((JwApplication) JwApplication.mContext).setJwMsgCount(0);

            }
            ((JwApplication) JwApplication.mContext).setJwMsgCenterCount(0);

            // The unread total is recomputed on the main thread after the inserts above, including
            // when the request returned nothing.
            if (mHandler != null) {
                // 在主线程刷新未读消息数
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String offlineCount = DaoBase.queryUnReadCount(mUserID, null);
                        // When "_del_rmd" is not "0", recommendation messages are left out of the
                        // unread count.
                        String sValue = PreferenceWrapper.get(mUserID + "_del_rmd", "0");

                        String message;
                        if ("0".equals(sValue)) {
                            message = DaoBase.queryUnReadMessageCount(mUserID);
                        } else {
                            message = DaoBase.queryUnReadNotRecommendMessageCount(mUserID);
                        }
                        // Both counts come back as numeric strings. For example, "2" offline plus
                        // "3" unread shows 5 on the tab.
                        int count = Integer.valueOf(offlineCount) + Integer.valueOf(message);
                        NavigatTabActivity.setMessage(count);
                        MessageActivity.sRefreshComplete();
                    }
                });

            }

            // All work happens here, and onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
