package com.pellezo.card.message;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseMessageBean;
import com.pellezo.card.message.chat.Chat;
import com.pellezo.card.message.chat.ChatThread;
import com.pellezo.card.tool.DebugLog;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 私信的入口：与某人的会话（chatWith）和离线消息的拉取（obtainOfflineMessage）。
 * 长连接上实时收到的消息由 IMReceiveController 交给 MessageHandler。
 */
public class MessageManager {

    /**
     * 每次向服务器要的信件数
     */
    private static final int PAGE_SIZE = 50;

    private static MessageManager sInstance;

    private final HashMap<String, Chat> mChats = new HashMap<String, Chat>();
    private boolean mObtaining;

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public synchronized Chat chatWith(String targetId) {
        Chat chat = mChats.get(targetId);
        if (chat == null) {
            chat = new Chat(targetId);
            mChats.put(targetId, chat);
        }
        return chat;
    }

    /**
     * 在 ChatThread 上拉取不在线时收到的信件：从本地最大的服务器序号之后，每次 PAGE_SIZE 封，
     * 直到取完，交给 MessageHandler 保存。已在拉取时不重复发起。
     */
    public void obtainOfflineMessage() {
        final String userId = UserSharePreferences.getId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        synchronized (this) {
            if (mObtaining) {
                return;
            }
            mObtaining = true;
        }
        ChatThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int sequence = queryMaxSequence(JwApplication.getAppContext(), userId);
                    while (true) {
                        PellezoResponse response = PellezoCardApi.obtainOfflineMessage(userId,
                                sequence, PAGE_SIZE);
                        if (!"0".equals(response.getStatus()) || response.getData() == null) {
                            break;
                        }
                        List<ResponseMessageBean> letters = response.getData().getLetters();
                        if (letters == null || letters.isEmpty()) {
                            break;
                        }
                        List<MessageParserFactory.IMessageParser> parsers =
                                new ArrayList<MessageParserFactory.IMessageParser>(letters.size());
                        for (ResponseMessageBean letter : letters) {
                            parsers.add(new MessageParserFactory.MessageBeanParser(letter, userId));
                            try {
                                sequence = Math.max(sequence, Integer.parseInt(letter.getSeq()));
                            } catch (NumberFormatException e) {
                                DebugLog.logd("MessageManager", "letter without sequence: " + letter.getSeq());
                            }
                        }
                        MessageHandler.getInstance().add(parsers);
                        if (letters.size() < PAGE_SIZE) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logd("MessageManager", "obtainOfflineMessage", e);
                } finally {
                    synchronized (MessageManager.this) {
                        mObtaining = false;
                    }
                }
            }
        });
    }

    /**
     * 用户退出（消息服务停止）：丢掉会话，下次 chatWith 为当时的用户新建
     */
    public synchronized void disconnect() {
        mChats.clear();
    }

    private static int queryMaxSequence(Context context, String userId) {
        int max = 0;
        Cursor cursor = context.getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI,
                new String[] { "max(sequence)" }, "userid=?", new String[] { userId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
            cursor.close();
        }
        return max;
    }
}
