/*
 * Handles being pushed offline by a login elsewhere. singleLogout sets the force-offline flag on
 * TIMController and posts a notification while the app is in the background. It builds one static
 * dialog on the current activity and shows it 300 ms later on the main thread. All state is
 * static, so the process holds at most one such dialog. Dismissing it closes the socket, logs the
 * user off and finishes that activity, then clears the state so a later call can build a new
 * dialog. isShowing and dismiss let other code query or close the dialog.
 */
package com.pellezo.card.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.util.ActivityLifecycleUtil;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;

public class LogoutController {

    /**
     * Together with mDialogShown, this keeps the delayed task from showing the same dialog twice
     * on the same activity.
     */
    private static String mLastActivityName;//最后一个显示对话框的activity的类名

    private static boolean mDialogShown=false;
    private static RemindAlertDialog mDialog;
    private static final int SINGLE_LOGIN_NOTIFY_ID = 22222;

    /**
     * 单点登录的退出
     */
    public static void singleLogout() {
        // Set before any check, so the flag is raised even when no dialog is built.
        TIMController.TIM_FORCE_OFFLINE = true;
        showSaveSuccessNotification();

        boolean loggedIn = UserSharePreferences.isLoad();
        // A dialog is built only when the user is logged in, none is visible, and the current
        // activity, compared by its short class name, is not the logo or login screen; a hidden
        // leftover dialog is replaced.
        if (loggedIn && (mDialog == null || !mDialog.isShowing())
                && !".LogoActivity".equals(SystemUtil.currentRunningActivity())
                && !".activity.login.LoginActivity".equals(SystemUtil.currentRunningActivity())) {

            // The dismiss handler finishes this activity, so it is the one closed on logout.
            final Activity activity = ActivityLifecycleUtil.getCurrentActivity();
            // Clicking an item does nothing directly; all logout work runs in the dismiss listener
            // below.
            mDialog = new RemindAlertDialog(activity, new int[]{R.string.jw_relogin}, R.string.logout,
                    R.string.jw_single_login, new RemindAlertDialog.OnClickListener() {
                @Override
                public void onRemindItemClick(int which, int dialogID) {

                }
            });
            mDialog.setOnDissmissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Failures during logout are only printed, and finally always clears the
                    // static state so the next singleLogout can build a new dialog.
                    try {
                        JwApplication JWApplication = (JwApplication) activity.getApplication();
                        JWApplication.closeSocket();
                        LogoutDialog.loginOff(activity);
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mDialogShown = false;
                        mDialog = null;
                    }
                }
            });
            SystemUtil.printlnInfo("显示单点登录对话框");
        }
       // Scheduled on every call, even when no dialog was built, and it checks the login state
       // again because it may change within the 300 ms.
       new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserSharePreferences.isLoad()) {
                    // Shows when the dialog has not been shown yet, or when it is bound to a
                    // different activity class than last time; the same dialog on the same
                    // activity is skipped.
                    if (mDialog != null && (!mDialogShown || !TextUtils.equals(mLastActivityName, mDialog.mContext.getClass().getName()))) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mLastActivityName = mDialog.mContext.getClass().getName();
                            mDialogShown = true;
                            mDialog.show();
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * Returns false when no dialog exists.
     */
    public static boolean isShowing() {
        boolean isShowing = false;
        if (mDialog != null) {
            isShowing = mDialog.isShowing();
        }
        return isShowing;
    }

    /**
     * Does nothing when no dialog exists.
     */
    public static void dismiss() {
        if (mDialog != null) {
            mDialog.close();
        }
    }

    /**
     * Posts the notification only when the app is not in the foreground; its intent opens
     * NavigatTabActivity with singleLogin=true, and NEW_TASK is needed because it is built from
     * the application context.
     */
    private static void showSaveSuccessNotification(){
        Intent intent = new Intent(JwApplication.getAppContext(),
                NavigatTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("singleLogin", true);
        if (!ActivityLifecycleUtil.isForeground()){
            LauncherUtil.showNotification(
                SINGLE_LOGIN_NOTIFY_ID,
                JwApplication.getAppContext().getString(R.string.jw_single_login_notify),
                JwApplication.getAppContext().getString(R.string.jw_single_login_notify),
                intent);
        }
    }

}
