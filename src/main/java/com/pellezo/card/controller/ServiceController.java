/*
 * Keeps per-user running counts of card recognition successes and failures as a JSON string in
 * UserSharePreferences under "accurate_" plus the user id, and turns them into system
 * notifications. getAccurateRecognition returns a count and resets it to zero, so each stored
 * amount is reported once. The success and failure paths first add to their stored count. With
 * isSocket true they then cancel their old notification, move the stored count into a static total
 * on Card and post that total. showNotification(String) posts a one-off message under a new id
 * each time.
 */
package com.pellezo.card.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.NotificationActivity;
import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.tool.Common;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

public class ServiceController {

    /**
     * Each constant serves as both a notification id and a PendingIntent request code, and the two
     * values differ so success and failure notifications do not replace each other.
     */
    private final int CARD_SEE_SUCCESS=0;
    private final int CARD_SEE_FAIL=1;
    private int mAutoNum=Integer.MAX_VALUE/2;

    public ServiceController() {}

    /** 是否在后台显示推送 */
    private boolean isShowNotification() {
        return SystemUtil.isBackground();
    }

    /** 显示所有 */
    public void showAllAccurateRecognitionNotification(boolean isSocket){
        // Each getter resets its count to zero and returns it, and the show method adds the amount
        // back, so with isSocket false the stored counts end up unchanged.
        showNotificationSuccess(getAccurateRecognitionSuccess(), isSocket);
        showNotificationFail(getAccurateRecognitionFail(),isSocket);
    }

    /** 显示识别成功的 */
    public void showNotificationSuccess(int size,boolean isSocket) {
        // The amount is added before the socket branch, so it is included in what moves into
        // Card.newNumeber.
        addAccurateRecognitionSuccess(size);
        if (isSocket) {
            clear(CARD_SEE_SUCCESS);
            // Example: stored 2 and size 3 give a stored 5, which is read and reset to 0; a
            // newNumeber of 1 becomes 6, and the title starts with "6".
            Card.newNumeber += getAccurateRecognitionSuccess();
            if (Card.newNumeber != 0) {
                showNotification("0", Card.newNumeber, CARD_SEE_SUCCESS, ContextManager.getString(R.string.cardsuccessnumber));
            }
        }
    }

    /** 显示识别失败的 */
    public void showNotificationFail(int size, boolean isSocket){
        addAccurateRecognitionFail(size);
        if (isSocket) {
            clear(CARD_SEE_FAIL);
            Card.faileNumber +=   getAccurateRecognitionFail();
            if (Card.faileNumber != 0) {
                showNotification("1", Card.faileNumber, CARD_SEE_FAIL, ContextManager.getString(R.string.cardfailednumber));
            }
        }
    }

    /** 清除指定 id 的通知 */
    private void clear(int id){
        NotificationManager mNotificationManager = (NotificationManager)
                ContextManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Nothing is posted for a zero size. The type string "0" or "1" goes into the "card" extra so
     * NotificationActivity can tell success from failure.
     */
    private void showNotification(String type,int size,int typeNotification,String title){
        if (size == 0) {
            return;
        }

        Context mContext = ContextManager.getContext();

        Intent intent = new Intent(mContext, NotificationActivity.class);
        Bundle b = new Bundle();
        b.putString("card", type);
        intent.putExtras(b);
        // The request code comes from typeNotification, so each of the two types keeps its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, typeNotification, intent, 0);

        title = size + title;
        Notification notification = Common.getCommonNotification(mContext, title, mContext.getString(R.string.app_name), title, pendingIntent );
        // Because the deleteIntent is the same PendingIntent, clearing the notification also
        // starts NotificationActivity.
        notification.deleteIntent = pendingIntent;
        LauncherUtil.addNum(notification, typeNotification, size, LauncherUtil.KEY_SEE);
    }

    /** 发送通知 */
    public void showNotification(String str) {
        Notification notification = Common.getCommonNotification(ContextManager.getContext(), str, ContextManager.getString(R.string.app_name), str, null );
        // The post-increment gives each message a new id, so messages stack up instead of
        // replacing one another.
        LauncherUtil.addNum(notification, mAutoNum++, 1, "0");
    }

    public void addAccurateRecognitionSuccess(int number) {
        addAccurateRecognition("success",number);
    }

    /** 获取 准确识别成功 的数量 */
    public int getAccurateRecognitionSuccess() {
        return getAccurateRecognition("success");
    }
    public void addAccurateRecognitionFail(int number) {
        addAccurateRecognition("fail",number);
    }

    /** 获取 准确识别失败 的数量 */
    public int getAccurateRecognitionFail() {
        return getAccurateRecognition("fail");
    }

    private void addAccurateRecognition(String type, int number) {
        // The stored object holds the "success" and "fail" counts as strings; this reads it, adds
        // to one key and writes it back.
        String cardCountStr = UserSharePreferences.get("accurate_"+ UserSharePreferences.getId());
        com.yn.framework.data.JSON jsonObject = new JSON(cardCountStr);
        jsonObject.put(type, String.valueOf(jsonObject.getInt(type) + number));
        UserSharePreferences.set("accurate_" + UserSharePreferences.getId(), jsonObject.toString());
    }

    /**
     * This is public but not a plain read: it writes the key back as "0" before returning the old
     * value.
     */
    public int getAccurateRecognition(String type){
        com.yn.framework.data.JSON jsonObject = new JSON(UserSharePreferences.get("accurate_"+ UserSharePreferences.getId()));
        int number = jsonObject.getInt(type);
        jsonObject.put(type, "0");
        UserSharePreferences.set("accurate_" + UserSharePreferences.getId(), jsonObject.toString());
        return number;
    }
}
