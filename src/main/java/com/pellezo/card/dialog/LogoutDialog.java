/*
 * Builds the logout confirmation dialog and performs the logout teardown. getLogoutDialog picks a
 * stronger warning when SaveToContactsHelper reports a copy in progress. Confirming closes the
 * application socket, runs loginOff and finishes the activity. loginOff revokes the Sina share
 * authorization and stops MessageService. It then starts LoginActivity in a cleared task, cancels
 * notifications, stops contact saving and logs out of the TIM session. Finally it resets stored
 * preferences, card counters and caches so the next user starts fresh.
 */
package com.pellezo.card.dialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.util.manager.LauncherUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.ShakeMoneyDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yn.framework.data.UserSharePreferences;

/**
 * 退出登录相关代码 的抽象
 */
public class LogoutDialog {
    public static JwAlertDialog getLogoutDialog(final Activity activity) {
        String msg;
        // A different confirmation message is used while cards are still being copied to contacts.
        if (SaveToContactsHelper.isSavingCards()) {
            msg = activity.getString(R.string.makesurelogout_whilecardcopy);
        } else {
            msg = activity.getString(R.string.makesurelogout);
        }
        return new JwAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.logout))
                .setMessage(msg)
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(activity.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Any exception from closing the socket or from loginOff is
                                // printed and swallowed, and the remaining steps, including
                                // finish(), are skipped.
                                try {
                                    ((JwApplication) activity
                                            .getApplication())
                                            .closeSocket();
                                    loginOff(activity);
                                    activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                )
                .create();
    }

    public static void loginOff(Activity activity) {
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.SINA, null);
        GroupManageActivity.initGroup();
        activity.stopService(new Intent(activity, MessageService.class));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(activity, LoginActivity.class);

        // NEW_TASK with CLEAR_TASK removes the existing activities from the task, and NO_HISTORY
        // keeps LoginActivity off the back stack once the user leaves it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.putExtra("isClose", true);
        activity.startActivity(intent);
        // Removes every notification this app has posted.
        nm.cancelAll();
        SaveToContactsHelper saveToContactsHelper = new SaveToContactsHelper(activity);
        saveToContactsHelper.stopSaving();
        new TIMController().logout();
        ShakeMoneyDialog.isNeedShowYaoqianshu = true;
        PreferenceWrapper.put("close_yaoqianshu_count", 0);
        PreferenceWrapper.put(PreferenceWrapper.get("userID", "")
                , "is_to_show_licai_yaoqianshu", true);
        PreferenceWrapper.put("login", "0");
        PreferenceWrapper.put("userID", "0");
        PreferenceWrapper.put("countryCode", "");
        // The per-user key here comes from UserSharePreferences.getId(), not from the "userID"
        // preference reset above.
        PreferenceWrapper.put(UserSharePreferences.getId(), "tim_sign", "");
        // commit is called after each group of puts.
        PreferenceWrapper.commit();
        Card.faileNumber = 0;
        Card.newNumeber = 0;
        JwApplication.getMyCard().allClean();
        FindSameCardThread.clear();
        PreferenceWrapper.put("lead", "0");
        PreferenceWrapper.commit();
        LauncherUtil.setNum(0);
        Behaviour.addAction("6006", activity);
        // Finishes the tab activity through its static instance, if one exists.
        if (NavigatTabActivity.sInstanceself != null) {
            NavigatTabActivity.sInstanceself.finish();
        }
        PreferenceWrapper.put("ismenuopen", false);
        PreferenceWrapper.commit();
        JwApplication.mJwApplication.removeContactsUpdateTimer();
        MainActivity.IS_RE_SET_GROUP=true;
    }

}
