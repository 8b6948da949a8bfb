/*
 * Base activity that listens for broadcasts and can send them. The receiver is registered in
 * initData for the action from getAction plus any extra actions from getActions, and it is
 * unregistered in onDestroy. Outgoing messages go through a BroadcastReceiverManager that is
 * created on first send. Incoming models come back through onReceive, which moves them onto the UI
 * thread and then calls the onBroadcastInfo hook.
 */
package com.yn.framework.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import com.yn.framework.broadcast.BroadcastReceiverManager;
import com.yn.framework.broadcast.MyBroadcastReceiver;
import com.yn.framework.model.BroadcastModel;

public abstract class YNBroadcastActivity extends YNAutomaticActivity implements
		MyBroadcastReceiver.OnBackReceiveListener {

	private BroadcastReceiverManager mBroadcastReceiverManager;
	private MyBroadcastReceiver mMyBroadcastReceiver;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		mMyBroadcastReceiver = new MyBroadcastReceiver();

		// The listener is attached before registering, so the first delivered broadcast already
		// has a target.
		mMyBroadcastReceiver.setOnBackReceiveListener(this);
		// The filter always contains getAction(); extra actions are added after it.
		IntentFilter filter = new IntentFilter(getAction());
		String[] actions = getActions();
		// A null or empty array from getActions adds nothing beyond the main action.
		if (actions != null && actions.length != 0) {
			for (int i = 0, length = actions.length; i < length; i++) {
				filter.addAction(actions[i]);
			}
		}
		registerReceiver(mMyBroadcastReceiver, filter);
	}

	/**
	 * 发送广播
	 */
	public void sendBroadcastMessage(String action) {
		// With no relation data, the defaults -1 and "" are sent.
		sendBroadcastMessage(action, -1, "");
	}

	/**
	 * 发送广播
	 */
	public void sendBroadcastMessage(String action, int relationId) {
		sendBroadcastMessage(action, relationId, "");
	}

	/**
	 * 发送广播
	 */
	public void sendBroadcastMessage(String action, int relationId,
			String relationStringId) {
		// Created on the first send and reused for later sends.
		if (mBroadcastReceiverManager == null) {
			mBroadcastReceiverManager = new BroadcastReceiverManager(this);
		}
		mBroadcastReceiverManager.sendMessage(action, relationId,
				relationStringId);
	}

	/**
	 * Final, so subclasses cannot skip the move to the UI thread; they override onBroadcastInfo
	 * instead.
	 */
	@Override
	public final void onReceive(final BroadcastModel model) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBroadcastInfo(model);
			}
		});
	}

	protected void onBroadcastInfo(BroadcastModel model) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when initData never ran, and in that case nothing was registered, so unregistering
		// is skipped.
		if (mMyBroadcastReceiver != null) {
			unregisterReceiver(mMyBroadcastReceiver);
		}
	}

	protected abstract String getAction();

	protected String[] getActions() {
		return null;
	}
}
