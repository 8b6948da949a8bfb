/*
 * Switches on the action of an incoming login-event broadcast and calls one handler per known
 * action; any other action is ignored. The context given to the constructor is kept for
 * getActivity. When no current Activity exists, getActivity schedules the same action to be
 * re-sent as a local broadcast one second later, so this receiver gets another chance once an
 * Activity is available.
 */
package com.pellezo.card.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.pellezo.card.app.JwApplication;
import com.lidroid.xutils.util.LogUtils;

/**
 * 接收登陆，添加监听器的时间
 */
public class CompletedReceiver extends BroadcastReceiver {

    /**
     * Used by the delayed runnable, after onReceive's context may no longer be at hand.
     */
    private Context mContext;

    public CompletedReceiver(Context context){
        LogUtils.e("CompletedReceiver is Regist");
        mContext = context;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction())
        {
            case "EVENT_THIRD_LOGIN_HAS_NOT_PASSWORD":
                onPasswordHasNot();
                break;
            case "EVENT_ON_E_MAIL_LOGIN_COMPLETED":
                onEmailLogin();
                break;
            case "EVENT_THIRD_LOGIN_NOT_BIND_PHONE":
                onThirdLogin();
                break;
            default:
                break;
        }

    }

    private void onPasswordHasNot() {
    }

    private void onEmailLogin() {
    }


    private void onThirdLogin() {
    }


    // 当前没有Activity时，延迟1秒重新发送该广播
    @Nullable
    private Activity getActivity(final String message) {
        // Returns the Activity held by the application's reference, which is null once it is
        // cleared.
        Activity activity = JwApplication.getmActivityReference().get();
        if(activity != null){
            return activity;
        }
        else
        {
            // Posted on the main handler, so the re-send runs on the main thread.
            JwApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The new Intent carries only the action, so extras of the original broadcast
                    // are not re-sent.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(message));
                }
            }, 1000);

            // Callers must handle null, since the retry happens asynchronously.
            return null;
        }

    }
}
