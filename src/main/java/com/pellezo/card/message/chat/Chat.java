package com.pellezo.card.message.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.message.MessageHandler;
import com.pellezo.card.message.MessageParserFactory;
import com.pellezo.card.tool.DebugLog;
import com.yn.framework.data.UserSharePreferences;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;

/**
 * 与一个人（targetId）的私信会话，由 MessageManager.chatWith() 给出。
 */
public class Chat {

    private final String mTargetId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Chat(String targetId) {
        mTargetId = targetId;
    }

    /**
     * 发出一条消息（新消息或发送失败后重发的消息）：以发送中的状态存进私信表（重发时换掉原来那条），
     * 在 ChatThread 上发出（语音和图片先上传，名片走分享名片，祝福走祝福接口，其余提交信件），
     * 再把结果写回表中。返回存下的新消息；listener 在主线程上听到开始和结果。
     */
    public ChatMessage sendMessaeg(ChatMessage message, final OnMessageSendListener listener) {
        final Context context = JwApplication.getAppContext();
        final String userId = UserSharePreferences.getId();
        if (message.getId() > 0) {
            ChatMessages.remove(context, message.getId());
        }
        long now = System.currentTimeMillis();
        final ChatMessage sending = copy(ChatMessages.insert(context, copy(-1L, userId, message, now)),
                userId, message, now);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessageSendStart(sending);
                }
            }
        });
        ChatThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final boolean success = send(userId, sending);
                sending.setStatus(success ? MESSAGE_STATUS.STATUS_SEND_SUCCESS
                        : MESSAGE_STATUS.STATUS_SEND_FAIL);
                ChatMessages.updateSingleMessageStatus(context, userId,
                        String.valueOf(sending.getId()), sending.getStatus().ordinal());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMessageSendFinish(sending, success);
                        }
                        MessageHandler.getInstance().handleNewMessage(
                                Collections.singletonList(sending));
                    }
                });
            }
        });
        return sending;
    }

    private ChatMessage copy(long id, String userId, ChatMessage message, long timestamp) {
        return new ChatMessage(id, userId, message.getCardid(), mTargetId,
                MESSAGE_TYPE.MESSAGE_SEND, message.getMediatype(), message.getContent(),
                timestamp, 0, MESSAGE_STATUS.STATUS_SEND, message.getMediaCache(),
                message.getAudioTime(), message.getName(), message.getAvatar(),
                message.getTargetCardid());
    }

    /**
     * 在 ChatThread 上执行；成功返回 true
     */
    private boolean send(String userId, ChatMessage message) {
        try {
            String body = message.getContent();
            switch (message.getMediatype()) {
                case MEDIA_AUDIO:
                    if (!isRemote(body)) {
                        String path = TextUtils.isEmpty(message.getMediaCache()) ? body
                                : message.getMediaCache();
                        PellezoResponse response = PellezoCardApi.uploadChatAudio(userId,
                                new File(path));
                        if (response == null || !"0".equals(response.getStatus())) {
                            return false;
                        }
                        body = response.getUrl();
                    }
                    break;
                case MEDIA_IMAGE:
                    if (!isRemote(body)) {
                        body = PellezoCardApi.uploadChatImage(userId, new File(body));
                    }
                    break;
                case MEDIA_CARD:
                    return isSuccess(PellezoCardApi.shareCardMessage(userId, message.getCardid(),
                            mTargetId));
                case MEDIA_GREET:
                case MEDIA_GREET_REPLY: {
                    JSONObject greet = new JSONObject(body);
                    String templateId = greet.optString("templateId");
                    String text = greet.optString("message");
                    int audioTime = greet.optInt("audioTime");
                    String voicePath = TextUtils.isEmpty(message.getMediaCache()) ? null
                            : message.getMediaCache();
                    if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_GREET) {
                        return isSuccess(PellezoCardApi.sendGreet(userId, templateId, text,
                                voicePath, audioTime, "", null, mTargetId));
                    }
                    return isSuccess(PellezoCardApi.sendGreetReply(userId, templateId, text,
                            voicePath, audioTime, mTargetId));
                }
                default:
                    break;
            }
            return PellezoCardApi.sendXmppMessage(userId, mTargetId,
                    MessageParserFactory.msgType(message.getMediatype()), body,
                    String.valueOf(message.getAudioTime())) == 0;
        } catch (Exception e) {
            DebugLog.logd("Chat", "send message failed", e);
            return false;
        }
    }

    private static boolean isRemote(String content) {
        return content != null && (content.startsWith("http://") || content.startsWith("https://"));
    }

    private static boolean isSuccess(PellezoResponse response) {
        return response != null && "0".equals(response.getStatus());
    }
}
