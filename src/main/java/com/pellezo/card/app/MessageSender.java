package com.pellezo.card.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * 在应用内广播一条消息，所有已 startReceiver() 的 MessageReceiver 在主线程收到它
 */
public class MessageSender {

    static final String ACTION_MESSAGE = "com.pellezo.card.app.MESSAGE";
    static final String EXTRA_MESSAGE = "message";

    public static void send(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
