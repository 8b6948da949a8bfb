package com.pellezo.card.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收到的私信在这里落库：add() 交来的信件在本线程上解析、处理并存进私信表（已存过的跳过，只补上
 * 服务器序号），然后 handleNewMessage() 通知界面。finish() 结束线程，下次 getInstance() 新建。
 */
public class MessageHandler extends Handler {

    private static final int WHAT_LETTERS = 1;
    private static final int NOTIFY_ID = 104;

    private static MessageHandler sInstance;

    private MessageHandler(Looper looper) {
        super(looper);
    }

    public static synchronized MessageHandler getInstance() {
        if (sInstance == null) {
            HandlerThread thread = new HandlerThread("MessageHandler",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sInstance = new MessageHandler(thread.getLooper());
        }
        return sInstance;
    }

    /**
     * 解析并保存这些信件（在消息线程上）
     */
    public void add(List<MessageParserFactory.IMessageParser> parsers) {
        obtainMessage(WHAT_LETTERS, new ArrayList<MessageParserFactory.IMessageParser>(parsers))
                .sendToTarget();
    }

    public void finish() {
        synchronized (MessageHandler.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        getLooper().quitSafely();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WHAT_LETTERS) {
            save((List<MessageParserFactory.IMessageParser>) msg.obj);
        }
    }

    private void save(List<MessageParserFactory.IMessageParser> parsers) {
        Context context = JwApplication.getAppContext();
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        for (MessageParserFactory.IMessageParser parser : parsers) {
            ChatMessage message = parser.parse();
            if (message.getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_INVALID || isSaved(context, message)) {
                continue;
            }
            parser.process();
            if (message.getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_NEWS
                    || message.getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS) {
                message = withNewsCount(context, message);
            }
            ChatMessages.bulkInsert(context, Collections.singletonList(message));
            messages.add(message);
        }
        if (!messages.isEmpty()) {
            handleNewMessage(messages);
        }
    }

    /**
     * 同一条消息已经存过：同一用户、对方、方向和时间（长连接推送和信件列表给同一条消息相同的时间）。
     * 存过而没有序号时补上服务器序号。
     */
    private static boolean isSaved(Context context, ChatMessage message) {
        Cursor cursor = context.getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI,
                new String[] { "_id" }, "userid=? and targetid=? and type=? and timestamp=?",
                new String[] { message.getUserid(), message.getTargetid(),
                        String.valueOf(message.getType().ordinal()),
                        String.valueOf(message.getTimestamp()) }, null);
        boolean saved = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        if (saved && message.getSequence() > 0) {
            ChatMessages.bulkUpdateSequence(context, Collections.singletonList(message));
        }
        return saved;
    }

    /**
     * 一个新闻来源只留一条未读：之前的未读条数并入新消息（存在 target_cardid），旧的标为已读。
     */
    private static ChatMessage withNewsCount(Context context, ChatMessage message) {
        int count = 1;
        Cursor cursor = context.getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI,
                new String[] { "sum(target_cardid)" }, "userid=? and targetid=? and status=? and mediatype=?",
                new String[] { message.getUserid(), message.getTargetid(),
                        String.valueOf(MESSAGE_STATUS.STATUS_UNREAD.ordinal()),
                        String.valueOf(message.getMediatype().ordinal()) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count += cursor.getInt(0);
            }
            cursor.close();
        }
        ChatMessages.updateMessageStatusRead(context, message.getUserid(), message.getTargetid());
        return new ChatMessage(-1L, message.getUserid(), message.getCardid(), message.getTargetid(),
                message.getType(), message.getMediatype(), message.getContent(),
                message.getTimestamp(), message.getSequence(), message.getStatus(),
                message.getMediaCache(), message.getAudioTime(), message.getName(),
                message.getAvatar(), String.valueOf(count));
    }

    /**
     * 新消息已存入私信表：刷新消息页（"message_activity_update"）；应用在后台或锁屏时，
     * 最后一条收到的消息发通知，点开回到消息页。
     */
    public void handleNewMessage(List<ChatMessage> messages) {
        EventBus.getDefault().post("message_activity_update");
        ChatMessage last = null;
        for (ChatMessage message : messages) {
            if (message.getType() == MESSAGE_TYPE.MESSAGE_RECEIVE) {
                last = message;
            }
        }
        if (last != null && (SystemUtil.isBackground() || SystemUtil.isLockScreen())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("jwcard://main/"));
            intent.putExtra("NEW_MESSAGE_ABOARD", true);
            String text = describe(last);
            if (!TextUtils.isEmpty(last.getName())) {
                text = last.getName() + ": " + text;
            }
            LauncherUtil.showNotification(NOTIFY_ID, text, text, intent);
        }
    }

    private static String describe(ChatMessage message) {
        switch (message.getMediatype()) {
            case MEDIA_TEXT:
            case MEDIA_CARD_SWAP:
            case MEDIA_CARD_CONFIRM:
            case MEDIA_CARD_CONFIRM_NOTIFICATION:
                return message.getContent();
            case MEDIA_AUDIO:
                return ContextManager.getString(R.string.voicemessage);
            case MEDIA_IMAGE:
                return ContextManager.getString(R.string.picturemessage);
            case MEDIA_CARD:
                return ContextManager.getString(R.string.chat_share_card);
            case MEDIA_GREET:
            case MEDIA_GREET_REPLY:
                return ContextManager.getString(R.string.blessmessage);
            default:
                return ContextManager.getString(R.string.app_name);
        }
    }
}
