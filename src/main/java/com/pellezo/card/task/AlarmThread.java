/*
 * Schedules a one-shot reminder broadcast to AlarmBroadcastReceiver at a set hour, a configured
 * number of days after the last recorded activation time. With reset it first records the current
 * time as that activation time.
 */
package com.pellezo.card.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.receiver.AlarmBroadcastReceiver;
import com.pellezo.card.tool.DebugLog;

import java.util.Calendar;

public class AlarmThread extends Thread {
    /**
     * Key for the activation time, stored in epoch milliseconds.
     */
    public static final String PREFFERENCE_KEY_ACTIVE_APPLICATION = "PREFFERENCE_KEY_ACTIVE_APPLICATION";
    private Context context;
    private boolean reset;

    public AlarmThread(Context context) {
        this(context, true);
    }

    public AlarmThread(Context context, boolean reset) {
        this.context = context;
        this.reset = reset;
    }

    @Override
    public void run() {
        long time;
        // With reset true, the current time becomes the new base. With reset false, the stored
        // time is reused, and a missing value gives 0, the epoch.
        if (reset) {
            time = System.currentTimeMillis();
            PreferenceWrapper.put(PREFFERENCE_KEY_ACTIVE_APPLICATION, time);
            PreferenceWrapper.commit();

            DebugLog.logd("ALARM", "alarm resset");
        } else {
            time = PreferenceWrapper.get(PREFFERENCE_KEY_ACTIVE_APPLICATION, 0L);

            DebugLog.logd("ALARM", "alarm not resset");
        }

        DebugLog.logd("ALARM", "set alarm to notify");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Takes one extra day when the base hour is past the reminder hour. For example, a base at
        // 21:15 with a reminder hour of 20 adds ALARM_REMINDER_DAY + 1 days and then becomes 20:15
        // on that day.
        calendar.add(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.HOUR_OF_DAY)
                        <= SysConstants.ALARM_REMINDER_HOUR_IN_DAY ? SysConstants.ALARM_REMINDER_DAY
                        : SysConstants.ALARM_REMINDER_DAY + 1);
        // Only the hour is replaced, so the minutes, seconds and milliseconds of the base time
        // carry over.
        calendar.set(Calendar.HOUR_OF_DAY, SysConstants.ALARM_REMINDER_HOUR_IN_DAY);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.pellezo.receiver.alarm");
        // The same action, target and request code 0 yield the same PendingIntent, so each run
        // replaces the previously scheduled alarm instead of adding another.
        PendingIntent intentSender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device, so the broadcast is delivered
        // once the device is awake.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), intentSender);

        DebugLog.logd("ALARM", "alarm set at:" + calendar.getTimeInMillis());
    }
}
