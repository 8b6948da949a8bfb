/*
 * Keeps the launcher icon badge count and posts notifications through ShortcutBadger and
 * NotificationManager. showNotification cancels any notification with the same id and builds a new
 * one. It then hands that notification to the async addNum. That addNum reads the current user's
 * unread count in the background, adds the extra amount, and applies badge and notification
 * together on the UI thread. Per-type counts for the KEYS types are kept as a JSON string under
 * one preferences key.
 */
package com.pellezo.card.util.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.tool.Common;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.thread.YNAsyncTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherUtil {
    /**
     * Preferences key whose value is a JSON object mapping each message type to its count, stored
     * as a string.
     */
    private static String KEY = "launcher_message_count";
    public static String KEY_SEE = "see";
    public static String KEY_MESSAGE = "message";
    /**
     * The message types whose stored counts make up a total.
     */
    public final static String[] KEYS = {KEY_SEE,KEY_MESSAGE};

    /**
     * The notification is posted only once the unread count query finishes, not when this method
     * returns.
     */
    public static void addNum(final Notification notification, final int id,final int size,final String messageType) {
        new YNAsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Reads the unread total for the user id held under "userID", using "" when none
                // is stored.
                return Integer.valueOf(DaoBase.queryUnReadCountAll(PreferenceWrapper.get("userID", "")));
            }

            @Override
            protected void onPostExecute(Integer unreadCount) {
                super.onPostExecute(unreadCount);
                // Badge value is the unread total plus size. For example, 4 unread plus size 1
                // gives 5.
                addNum(notification,id,unreadCount+size);
            }
        }.executeOnExecutor();

    }


    public static void addNum(Notification notification ,int id,int size) {
        //小米
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && notification != null) {
            ShortcutBadger.applyNotification(ContextManager.getContext(), notification, size);
        }
        //其他
        else {
            ShortcutBadger.applyCount(ContextManager.getContext(), size);
        }

        // Posted under the caller's id, so a later call with the same id replaces this
        // notification.
        if (notification != null) {
            NotificationManager mNotificationManager = (NotificationManager) JwApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id,notification);

        }

    }

    public static void setNum(int num){
        ShortcutBadger.applyCount(ContextManager.getContext(), num);
    }

    /**
     * Lowers each listed type's stored count in turn. With no types given, nothing changes.
     */
    public static void removeNum(int removeNum, String... messageType) {
        boolean is = false;
        for (String type : messageType){
            is |= removeMessage(removeNum, type) != 0;
        }

    }

    private static int addMessage(int addMessage, String messageType) {
        String data = UserSharePreferences.get(KEY);
        JSON json = new JSON(data);
        json.put(messageType,String.valueOf(addMessage));
        UserSharePreferences.set(KEY, json.toString());
        int total = addMessage;
        for(String type : KEYS){
            total += json.getInt(type);
        }
        return  total;
    }

    private static int getMessageCount(String messageType){
        String data = UserSharePreferences.get(KEY);
        JSON json = new JSON(data);
        return  json.getInt(messageType);
    }

    /**
     * Subtracts and clamps at zero, so a stored 3 minus 5 is saved as 0. Returns the requested
     * amount, not the new count.
     */
    private static int removeMessage(int removeMessage,String messageType){
        String data = UserSharePreferences.get(KEY);
        JSON json = new JSON(data);
        int messageNum = json.getInt(messageType);
        messageNum -= removeMessage;
        if (messageNum < 0){
            messageNum = 0;
        }
        json.put(messageType,String.valueOf(messageNum));
        UserSharePreferences.set(KEY, json.toString());
        return removeMessage;
    }

    private static String getMessage(String messageType){
        String data = UserSharePreferences.get(KEY);
        JSON json = new JSON(data);
        return  json.getString(messageType);
    }
    /**
     * Adds nothing to the unread total, so the badge shows the unread count alone.
     */
    public static void showNotification(int id, String notify, String desc, Intent intent) {
        showNotification(id, notify, desc, intent, 0,KEY_MESSAGE);
    }

    public static void showNotification(int id, String notify, String desc, Intent intent, int num,String key) {
        // Removes any notification with this id before the replacement is built.
        cancelNotification(id);
        NotificationManager nm = (NotificationManager) ContextManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and flags 0 are used for every call.
        PendingIntent contentIntent = PendingIntent.getActivity(JwApplication.mContext, 0, intent, 0);
        Notification mNotification = Common.getCommonNotification(JwApplication.mContext, desc, ContextManager.getString(R.string.app_name), desc, contentIntent);

        LauncherUtil.addNum(mNotification, id, num,key);

    }

    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) ContextManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

}
