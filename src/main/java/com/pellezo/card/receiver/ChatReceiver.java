/*
 * Reacts to connectivity-change broadcasts by pausing or starting the shared
 * MessageMaintenanceThread. It pauses only when both mobile and Wi-Fi info are present and neither
 * is connected. Every other case takes the connect branch, which starts the thread when network
 * service is available and always starts MessageService.
 */
package com.pellezo.card.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellezo.card.message.MessageMaintenanceThread;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

/**
 * receiver chat
 */
public class ChatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a type the device lacks. On a device without a
            // mobile radio, the null check sends even a Wi-Fi disconnect to the connect branch.
            NetworkInfo mobNetInfo = cm == null ? null
                    : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = cm == null ? null
                    : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != mobNetInfo && null != wifiNetInfo && !mobNetInfo.isConnected()
                    && !wifiNetInfo.isConnected()) {
                DebugLog.logd("XMPP", "network disconnect");
                MessageMaintenanceThread.getInstance().pause();
            } else {
                DebugLog.logd("XMPP", "network connect");
                if (Tool.isNetworkServiceAvailable(context)) {
                    MessageMaintenanceThread.getInstance().start();

                }
                // Called on every non-disconnect event, even when the service check fails.
                context.startService(new Intent(context, MessageService.class));
            }
        }
    }

    /**
     * Runnable form of the same start call used in onReceive.
     */
    public class StartRunnable implements Runnable {
        @Override
        public void run() {
            MessageMaintenanceThread.getInstance().start();
        }

    }

}
