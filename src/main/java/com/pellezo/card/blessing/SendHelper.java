/*
 * Sends a blessing (type "1") or group message (type "2") for a set of card ids on a background
 * thread, while a cancelable progress dialog is shown. The listener supplies the card ids and
 * contact list at the moment send is called and is told of success. When the server answers with
 * status "0", the worker also stores one sent chat message per target locally before handing the
 * outcome to the UI thread through uiHandler. uiHandler is bound to the looper of the thread that
 * constructs the helper.
 */
package com.pellezo.card.blessing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.ContactForSend;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.message.MessageHandler;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类负责发送祝福，群发等功能
 *
 */
public class SendHelper {

    public static final String TYPE_BLESS = "1";
    public static final String TYPE_GROUPMSG = "2";

    /**
     * Filled from the listener in send(), then read by the worker thread and addBlessMessage.
     */
    String cardIds;

    ArrayList<ContactForSend> contactsSendList;

    Context context;

    String mUserID;

    String mTemplate;

    String mType;

    String mText;

    String mVoicePath;

    int mAudioTime;

    String picUrl;

    ProgressDialog mWaitDialog;

    SendListener sendListener;

    /**
     * 处理返回的安卓Ui上
     */
    Handler uiHandler = new Handler();

    public SendHelper(Context context, String userID, String picUrl, SendListener sendListener) {
        super();
        this.context = context;
        mUserID = userID;
        this.picUrl = picUrl;
        this.sendListener = sendListener;
    }

    public void send(String template, String type, String text, String voicePath, int audioTime) {
        mTemplate = template;
        mType = type;
        mText = text;
        mVoicePath = voicePath;
        mAudioTime = audioTime;
        // The dialog is cancelable, so back can hide it while the request keeps running. The
        // response runnable then skips the dismiss because mWaitDialog is still set, and dismisses
        // it again harmlessly.
        mWaitDialog = ProgressDialog.show(context, "", context.getString(R.string.later), true, true);
        cardIds = sendListener.onGetCardIds();
        contactsSendList = sendListener.onGetContactSendList();
        DebugLog.logd("***********", "userId:" + mUserID + ",template:" + template + ",text:" + text + ",voicePath:" + voicePath + ",cardIds:" + cardIds);

        new Thread(new Runnable() {

            @Override
            public void run() {
                PellezoResponse response = null;
                try {
                    // A type other than "1" or "2" leaves response null, which the UI side reports
                    // as a slow network.
                    if ("1".equals(mType)) {
                        response = PellezoCardApi.sendGreet(mUserID, mTemplate, mText, mVoicePath, mAudioTime, cardIds, contactsSendList, null);
                    } else if ("2".equals(mType)) {
                        response = PellezoCardApi.sendGroupMessage(mUserID, mText, cardIds, contactsSendList);
                    }
                } catch (Exception e) {
                    DebugLog.logd("ChooseSendActivity", "sendGreet thread", e);
                }
                // Local history is written on the worker thread before the UI callback is posted,
                // so it is stored by the time onSendSuccess runs.
                if (response != null && "0".equals(response.getStatus())) {
                    addBlessMessage(cardIds, response.getData().getVoiceUrl());
                }
                // Always posted, even after an exception, so the dialog is dismissed on every
                // path.
                uiHandler.post(new OnSendResponseRunnable(response));
            }
        }).start();
    }

    /**
     * 把祝福添加到相应的会话上
     */
    private void addBlessMessage(String cardids, String voiceUrl) {
        try {
            // Turns "12,,34" into "'12','34'", skipping empty parts, for the card-to-target
            // lookup.
            String[] split = cardids.split(",");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("'").append(s).append("'");
                }
            }
            cardids = sb.toString();
            List<String> targetids = Cards.returnAllTargetidByCardid(JwApplication.getAppContext(), mUserID, cardids);
            // Cards with no known target add nothing, and success is still reported.
            if (targetids == null || targetids.size() == 0) {
                return;
            }
            List<ChatMessage> messages = new ArrayList<ChatMessage>(targetids.size());
            // Blessings are built through ChatMessage.parser with template, voice and picture
            // data. Group messages become plain text messages stamped with the current time.
            if (TYPE_BLESS.equals(mType)) {
                for (String targetid : targetids) {
                    ChatMessage cm = ChatMessage.parser(mUserID, targetid, mTemplate, mType, mText, voiceUrl, mVoicePath, mAudioTime, picUrl, ChatMessage.MESSAGE_STATUS.STATUS_SEND_SUCCESS);
                    messages.add(cm);
                }
            } else if (TYPE_GROUPMSG.equals(mType)) {
                for (String targetid : targetids) {
                    ChatMessage cm = new ChatMessage(-1L, mUserID, "", targetid, ChatMessage.MESSAGE_TYPE.MESSAGE_SEND, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT, mText, System.currentTimeMillis(), 0, ChatMessage.MESSAGE_STATUS.STATUS_SEND_SUCCESS, "", 0, null, null, null);
                    messages.add(cm);
                }
            }

            if (messages != null && messages.size() > 0) {
                ChatMessages.bulkInsert(context, messages);
                MessageHandler.getInstance().handleNewMessage(messages);
            }

        } catch (Exception e) {
            DebugLog.logd("ChooseSendActivity", "addBlessMessage", e);
        } catch (OutOfMemoryError oe) {
            DebugLog.logd("ChooseSendActivity", "addBlessMessage", oe);
        }
    }

    class OnSendResponseRunnable implements Runnable {

        OnSendResponseRunnable(PellezoResponse response) {
            super();
            this.response = response;
        }

        PellezoResponse response;

        @Override
        public void run() {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }

            // A null response, status "1" and status "2" all show the same slow-network toast.
            // Only "0" counts as success, and any other status shows the server's message.
            if (response == null) {// 此为网络原因
                ToastUtil.showImageToast(context, context.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else if (response != null && "0".equals(response.getStatus())) {
                sendListener.onSendSuccess();
            } else if (response != null && "1".equals(response.getStatus())) {
                ToastUtil.showImageToast(context, context.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else if (response != null && "2".equals(response.getStatus())) {
                ToastUtil.showImageToast(context, context.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else if (response != null) {
                ToastUtil.showMessage(context, response.getMessage());
            }
        }
    }

    /**
     * Callbacks are read once per send on the calling thread; onSendSuccess runs on the uiHandler
     * thread.
     */
    public interface SendListener {
        /**
         * 获取cardids
         */
        String onGetCardIds();

        /**
         * 返回发送列表，若单个发送时，不需要改函数
         */
        ArrayList<ContactForSend> onGetContactSendList();

        /**
         * 接受消息通知
         */
        void onSendSuccess();
    }

}
