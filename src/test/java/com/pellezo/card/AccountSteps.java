package com.pellezo.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.Tool;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Small steps of the account tests: typing into a screen, tapping as a user does (each tap
 * a new one, past the app's double-tap filter), waiting for a toast or a dialog.
 */
public final class AccountSteps {
    private AccountSteps() {
    }

    /**
     * Types into the text view of id, or into the one field inside a compound field of id; the field
     * gets the focus first, as when the user taps it.
     */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (!(view instanceof TextView)) {
            view = inner(view, R.id.email, R.id.et);
        }
        view.requestFocus();
        Shadows.shadowOf(activity).setCurrentFocus(view);
        ((TextView) view).setText(text);
    }

    private static View inner(View view, int... ids) {
        for (int id : ids) {
            View found = view.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no field inside " + view);
    }

    /** A tap that the app's double-tap filter lets through (the last tap lies far back). */
    public static void tap(View view) {
        forgetLastTap();
        view.performClick();
    }

    /** Lets the next tap through the app's double-tap filter (Tool.isFastDoubleClick: 1 s). */
    public static void forgetLastTap() {
        try {
            Field last = Tool.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Waits until a toast with the text of the string resource has been shown, and returns that text. */
    public static String waitForToast(Activity activity, int stringId) {
        return waitForToast(activity.getString(stringId));
    }

    /** Waits until a toast with the text (e.g. a message of the server) has been shown. */
    public static String waitForToast(final String text) {
        ServerTestCase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        return text;
    }

    /** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE, ...) and lets its listener run. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a dialog with the message to show (also one posted with a delay) and returns it. */
    public static AlertDialog waitForDialog(final CharSequence message) {
        ServerTestCase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && message.toString().equals(String.valueOf(Shadows.shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Registers an e-mail account as the register screens do (code by mail, check, password). */
    public static void signUpByEmail(String mail, String password) throws Exception {
        PellezoCardApi.register4phoneNumber(mail, MD5Util.md5(mail + Tool.getKey()), "", "");
        String code = ServerTestCase.server.getLastCode(mail);
        PellezoCardApi.sendVerifyCode(mail, code);
        PellezoCardApi.setPassword(mail, code, password, password, "");
    }

    /** Waits for a verification code to the account (mobile "86+...", or e-mail) other than before. */
    public static String waitForNewCode(final String account, final String before) {
        ServerTestCase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = ServerTestCase.server.getLastCode(account);
                return code != null && !code.equals(before);
            }
        });
        return ServerTestCase.server.getLastCode(account);
    }

    /**
     * Hands the Weibo sign-in screen what the sign-in SDK hands it when Weibo grants the request (the
     * stand-in here has answered cancelled at once), and returns the user id the app then signs in as.
     */
    public static String signInByWeibo(String uid, String token) {
        final String before = PreferenceWrapper.get("userID", "");
        OauthActivity4Scope weibo = Robolectric.buildActivity(OauthActivity4Scope.class).setup().get();
        Shadows.shadowOf(weibo).resetIsFinishing();
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("name", uid);
        data.put("accessToken", token);
        data.put("expiration", String.valueOf(System.currentTimeMillis() + 86400000L));
        weibo.onComplete(SHARE_MEDIA.SINA, UMShareAPI.ACTION_GET_PROFILE, data);
        ServerTestCase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(PreferenceWrapper.get("userID", ""));
            }
        });
        return PreferenceWrapper.get("userID", "");
    }
}
