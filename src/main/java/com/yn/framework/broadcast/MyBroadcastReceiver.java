/*
 * Receives broadcasts and hands the BroadcastModel found under the "data" extra to one optional
 * listener, then logs its type and message. Without a listener set, every broadcast reaching this
 * receiver is dropped without logging.
 */
package com.yn.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yn.framework.model.BroadcastModel;
import com.yn.framework.system.SystemUtil;

/**
 * @Title: BroadcastReceiver 广播接收者 默认不会实现 OnBackReceiveListener 监听器
 *
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Only one listener is held; setting another replaces it, and setting null turns delivery off.
     */
    private MyBroadcastReceiver.OnBackReceiveListener mOnBackReceiveListener;

    /**
     * 广播接收到的数据会传递给监听者
     *
     * @param l
     */
    public void setOnBackReceiveListener(MyBroadcastReceiver.OnBackReceiveListener l) {
        mOnBackReceiveListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnBackReceiveListener != null) {
            // The cast expects the BroadcastModel that BroadcastReceiverManager stores under
            // "data"; another serializable type under that key makes it throw ClassCastException.
            BroadcastModel mb = (BroadcastModel) intent.getSerializableExtra("data");
            mOnBackReceiveListener.onReceive(mb);
            SystemUtil.printlnInfo("接收到广播消息: type = " + mb.getType() + "  message = " + mb.getData());
        }

    }

    /**
     * 数据接收的监听类
     */
    public interface OnBackReceiveListener {
        /**
         * 当收到到广播,会回调该方法
         *
         * @param mb
         */
        void onReceive(BroadcastModel mb);
    }
}
