/*
 * Sends a text SMS through the default SmsManager. It attaches broadcast PendingIntents for the
 * sent and delivered actions, so a receiver registered for those actions can learn the outcome.
 */
package com.pellezo.card.tool;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsSender {

	public static final String SENT_SMS_ACTION = "com.pellezo.action.sms_sent";
	public static final String DELIVERED_SMS_ACTION = "com.pellezo.action.sms_delivered";

	public void sendSMS(Context context, String phoneNumber,
			String content) {

		SmsManager smsManager = SmsManager.getDefault();

		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context,
				0, deliverIntent, 0);

		/**
		 * 短信内容超过 lengthMax 个字符时拆分后逐条发送
		 */
		int lengthMax = 70;

		// Longer text is split with divideMessage, and each part is sent with the same
		// PendingIntents, so a result can arrive for each part.
		if (content.length() > lengthMax) {
			ArrayList<String> list = smsManager.divideMessage(content);
			for (String text : list) {
				smsManager.sendTextMessage(phoneNumber, null, text, sentPI,
						deliverPI);
			}
		} else {
			smsManager.sendTextMessage(phoneNumber, null, content,
					sentPI, deliverPI);
		}
	}
}
