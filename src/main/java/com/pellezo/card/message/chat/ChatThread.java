package com.pellezo.card.message.chat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 私信的后台线程：发送消息（上传语音、图片，提交信件）和拉取离线消息依次在这里执行。
 * finish() 后线程结束，下次 getInstance() 新建一个。
 */
public class ChatThread extends HandlerThread {

    private static ChatThread sInstance;

    private final Handler mHandler;

    private ChatThread() {
        super("ChatThread", Process.THREAD_PRIORITY_BACKGROUND);
        start();
        mHandler = new Handler(getLooper());
    }

    public static synchronized ChatThread getInstance() {
        if (sInstance == null) {
            sInstance = new ChatThread();
        }
        return sInstance;
    }

    public void post(Runnable job) {
        mHandler.post(job);
    }

    /**
     * 已排队的任务执行完后结束线程
     */
    public void finish() {
        synchronized (ChatThread.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        quitSafely();
    }
}
