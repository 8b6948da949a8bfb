/*
 * Drives a reminder notification with two actions. For ALARM, a notification appears only when the
 * app is in the background. Offline, it uses local text. Online, it first asks the server for push
 * text and shows the notification from the request callback. If the app is in the foreground, or
 * on RESTART, it starts AlarmThread instead. Each notification's delete intent sends RESTART, so
 * dismissing a reminder starts the cycle again.
 */
package com.pellezo.card.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.LogoActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.task.AlarmThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * @description:定时发送消息推送给用户
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver{

	/**
	 * Both action strings must match the actions that senders set, because onReceive compares them
	 * with equals.
	 */
	public static final String BROADCAST_RECEIVER_INTENT_ALARM = "com.pellezo.receiver.alarm";
	public static final String BROADCAST_RECEIVER_INTENT_ALARM_RESTART = "com.pellezo.receiver.alarm.restart";
	/**
	 * Fixed notification id, so each new reminder replaces the previous one instead of stacking.
	 */
	public static final int ALARM_TYPE_USE_NOTIFICATION = 1928759991;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugLog.logd("ALARM", "onReceive action");
		//收到发送消息提醒广播
		if (BROADCAST_RECEIVER_INTENT_ALARM.equals(action)) {
			DebugLog.logd("alarm", "alarm action");
			//切换到后台才显示提醒
			if (Common.isApplicationBroughtToBackground(context)) {
				DebugLog.logd("ALARM", "is background, try show alarm");
				if (!Tool.hasInternet(context)) {
					// Passing empty content makes showNotification pick a local template.
					showNotification(context, "");
				} else {
					//请求网络
					String userId = PreferenceWrapper.get("userID","");
					String current = "7";
					// The callback holds this receiver and shows the notification in
					// onFinally, with the server text or, if none arrived, a local template.
					HttpServiceHelper.getTextPush(context, userId, current, new PushTextCallBack(context, this));
				}
			} else {
				DebugLog.logd("ALARM", "not background, alarm  delayed");
				//不是后台的话，等待后台
				new AlarmThread(context).start();
			}
		} else if (BROADCAST_RECEIVER_INTENT_ALARM_RESTART.equals(action)) {
			//重新启动发送提醒
			new AlarmThread(context).start();
		}
	}

    /**
	 * 
	 * 类描述：请求网络的callback
	 */
	private static class PushTextCallBack extends HttpRequestCallBack {

		/**
		 * The receiver is reached only through this reference in onFinally.
		 */
		private WeakReference<AlarmBroadcastReceiver> mReceiverRef = null;
		// Strong reference keeps the receiver alive until the request completes.
		private final AlarmBroadcastReceiver mReceiver;
		/**
		 * Starts empty, so a failed request leaves it empty and the notification falls back to a
		 * local template.
		 */
		private String pushText = "";

		public PushTextCallBack(Context context, AlarmBroadcastReceiver receiver) {
			super(context, false, false);
			mReceiver = receiver;
			mReceiverRef = new WeakReference<AlarmBroadcastReceiver>(receiver);
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// The cast assumes getTextPush delivers a PellezoResponse.
			PellezoResponse response = (PellezoResponse) resultData;
			pushText = response.getData().getPush().getPushText();
		}

		@Override
		public void onFinally() {
			// onFinally runs after the request whether it succeeded or not, so a notification is
			// shown either way, with pushText if onSuccessReceive set it.
			super.onFinally();
			// Clearing afterwards makes this fire at most once.
			if (null != mReceiverRef.get()) {
				mReceiverRef.get().showNotification(getContext(), pushText);
			}
			mReceiverRef.clear();
		}
	}
	
    /**
     * @description:弹出通知栏
     *
     * @param content
     */
    public void showNotification(Context context, String content) {
		//点击通知跳转到LogoActivity
		Intent notificationIntent = new Intent(context, LogoActivity.class);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens LogoActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		if (TextUtils.isEmpty(content)) {
			DebugLog.logd("ALARM", "empty server url, use local template");
			String[] array = context.getResources().getStringArray(R.array.template_content_array);
			// If the template array is empty, a single fixed string is used.
			if (null == array || array.length == 0) {
				content = context.getString(R.string.notification_long_time_no_usre);
			} else {
				// Picks a template uniformly; with three entries, nextInt(3) returns 0, 1 or 2.
				int pos = new Random().nextInt(array.length);
				DebugLog.logd("ALARM", "local template pos:"+pos);
				content = array[pos];
			}
		}

		Notification n = Common.getCommonNotification(context, content,
				context.getString(R.string.app_name), content, pi);
		//通知被删除时，发送重新启动提醒的广播
		Intent deleteIntent = new Intent(context, AlarmBroadcastReceiver.class);
		deleteIntent.setAction(BROADCAST_RECEIVER_INTENT_ALARM_RESTART);
		// With FLAG_UPDATE_CURRENT, repeated calls reuse one broadcast PendingIntent for RESTART
		// instead of creating new ones.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.deleteIntent = deletePendingIntent;
		nm.notify(ALARM_TYPE_USE_NOTIFICATION, n);
	}	
    
}
