package com.yn.framework.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes to one listener: 0 no network, 1 Wi-Fi, 2 mobile or another
 * network.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private OnNetworkListener mOnNetworkListener;

    /**
     * A new receiver registered on the context for connectivity changes; the owner unregisters it
     * (context.unregisterReceiver) when done.
     */
    @SuppressWarnings("deprecation")
    public static NetworkConnectChangedReceiver instance(Context context) {
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public void setOnNetworkListener(OnNetworkListener listener) {
        mOnNetworkListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnNetworkListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        int status;
        if (info == null || !info.isConnected()) {
            status = NETWORK_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            status = NETWORK_WIFI;
        } else {
            status = NETWORK_MOBILE;
        }
        mOnNetworkListener.onNetwork(status);
    }

    public interface OnNetworkListener {
        void onNetwork(int statue);
    }
}
