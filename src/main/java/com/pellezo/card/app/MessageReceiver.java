package com.pellezo.card.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * 接收 MessageSender 发出的消息：startReceiver() 开始，stop() 结束，onMessageReceive 在主线程调用
 */
public abstract class MessageReceiver<T extends Serializable> {

    private Context mContext;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageReceive((T) intent.getSerializableExtra(MessageSender.EXTRA_MESSAGE));
        }
    };

    public MessageReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    public abstract void onMessageReceive(T message);

    public void startReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                new IntentFilter(MessageSender.ACTION_MESSAGE));
    }

    public void stop() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }
}
