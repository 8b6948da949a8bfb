/*
 * Sends app-wide broadcasts whose action is a caller-given string and whose "data" extra is a
 * BroadcastModel holding an int type and a string message, then logs what was sent, so receivers
 * must register for that exact action string.
 */
package com.yn.framework.broadcast;

import android.content.Context;
import android.content.Intent;

import com.yn.framework.model.BroadcastModel;
import com.yn.framework.system.SystemUtil;

/**
 * @Title: 广播发送的管理器
 *
 */
public class BroadcastReceiverManager {

    private Context mContext;
    
    /**
     * 初始化发送者
     * 
     * @param activity
     */
    public BroadcastReceiverManager(Context activity) {
	mContext = activity;
    }

    
    
    public void sendMessage(Class cl) {
	// Class.toString() gives the "class " prefix plus the full name, e.g. "class com.a.B", so a
	// receiver's filter must use that same string, not getName().
	sendMessage(cl.toString(), -1, "");
    }

    /**
     * 发送广播
     * 
     * @param action 广播的action
     * @param type 用作判断类型,-1代表不需要根据内容判断
     * @param message 要传递的消息,""代表不需要传递消息
     */
    public void sendMessage(String action, int type, String message) {
	Intent intent = new Intent();
	intent.setAction(action);
	BroadcastModel mb = new BroadcastModel();
	mb.setType(type);
	mb.setData(message);
	// The "data" key must match the key MyBroadcastReceiver reads back.
	intent.putExtra("data", mb);
	mContext.sendBroadcast(intent);
	SystemUtil.printlnInfo("广播发送消息 :action = " + action + "  type = " + type + "  message = " + message);
    }
}
