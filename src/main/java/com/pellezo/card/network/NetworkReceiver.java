/*
 * Reacts to system broadcasts. On a connectivity change it refreshes proxy settings and may retry
 * fetching a tourist user id. When this app's package is replaced it clears all of its
 * notifications. After boot it starts the message service for a logged-in user, schedules the
 * heartbeat alarm and starts an AlarmThread. The package-removed and package-added branches do
 * nothing.
 */
package com.pellezo.card.network;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pellezo.card.TryGetTouristUserId;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.JwHttpClient;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.task.AlarmThread;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

/**
 * 联网receiver
 * 伴随app开启时的静默登录功能
 * */

public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Holds only the value read during the latest connectivity broadcast.
	 */
	private String userID;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			userID = PreferenceWrapper.get("userID", "0");
			// 创建intent的时候使用的是 applicationContext
			JwHttpClient.updateProxySettings(context.getApplicationContext());
			// 有网络并且没有userid则再次尝试请求
			if (Tool.hasInternet(context) && PreferenceWrapper.get("loginMode", "0").equals("5") && userID.equals("000000000")) {
				// 请求网络
				if (!Tool.isFastDuplicate()) {
					// Runs only when online, with loginMode "5" and a stored userID of exactly
					// "000000000"; Tool.isFastDuplicate then holds back repeated calls.
					TryGetTouristUserId.getInstance().getNetUserId();
				}
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// 这个过程就是有新的应用程序更新(覆盖了原本的应用程序)
			String packageName = intent.getDataString();
			// 只处理本应用的更新广播

			if ("package:com.pellezo.card".equals(packageName)) {
				// The data string has the form "package:<name>", so only this app's own package
				// matches exactly.
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			}

		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// 删除应用
		} else if ((intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))) {
			// 新加应用时
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// 开机启动
			DebugLog.logd("Intent.ACTION_BOOT_COMPLETED");
			// Only the service start depends on login being "1"; the heartbeat alarm, set with
			// 30000L, and the AlarmThread run on every boot.
			if (PreferenceWrapper.get("login", "0").equals("1")) {
				// 登陆了才开启
				Intent i = new Intent(context, MessageService.class);
				context.startService(i);
			}

			MessageService.setupClientHeartBeatAlarm(context.getApplicationContext(), 30000L);
			AlarmThread updateThread = new AlarmThread(context, false);
			updateThread.start();
		}
	}

}
