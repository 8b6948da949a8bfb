package com.pellezo.card.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.pellezo.card.LogoActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.MyAccountActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.TryGetTouristUserId;
import com.pellezo.card.activity.home.GuideActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.settings.SettingActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.PellezoCardApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.press;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The session: tourist mode, logout, the kick-out when the account logs in elsewhere. */
public class SessionTest extends ServerTestCase {

    private static String started(android.app.Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void touristModeKeepsItsLimits() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        AlertDialog ask = waitForDialog(login.getString(R.string.jw_you_not_load));
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NavigatTabActivity.class.getName(), started(login));
        assertEquals("5", PreferenceWrapper.get("loginMode", "0"));
        assertEquals("1", PreferenceWrapper.get("login", "0"));
        // the server hands out a trial account
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferenceWrapper.get("token", "").isEmpty();
            }
        });
        assertNotEquals(TryGetTouristUserId.NO_USER_ID, PreferenceWrapper.get("userID", ""));
        assertEquals(PreferenceWrapper.get("userID", ""), PreferenceWrapper.get("touristsModeUserID", ""));

        // a tourist is asked to log in again at the next start (the guide was seen before)
        Robolectric.buildActivity(GuideActivity.class).setup();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), started(logo));
        // also at the first start after an update of the app
        PreferenceWrapper.put("last_login_version", "5.0.1");
        PreferenceWrapper.commit();
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), started(logo));
    }

    @Test
    public void logoutFromTheAccountScreen() throws Exception {
        signUp("13600000001", "secret1");
        logIn("13600000001", "secret1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.idManager);
        Intent account = Shadows.shadowOf(settings).getNextStartedActivity();
        MyAccountActivity myAccount = Robolectric.buildActivity(MyAccountActivity.class, account).setup().get();
        tap(myAccount, R.id.btn_logout);
        AlertDialog sure = waitForDialog(myAccount.getString(R.string.makesurelogout));
        press(sure, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(myAccount));
        assertEquals("0", PreferenceWrapper.get("login", "1"));
        assertEquals("0", PreferenceWrapper.get("userID", ""));
    }

    @Test
    public void loginElsewhereLogsThisPhoneOut() throws Exception {
        signUp("13600000002", "secret2");
        forgetLastTap();
        logIn("13600000002", "secret2");
        final String userId = PreferenceWrapper.get("userID", "");
        // the first sync of the card holder
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(PreferenceWrapper.get(userId, "timestamp", "0"));
            }
        });
        // the same account logs in on another phone
        assertEquals("0", PellezoCardApi.login("13600000002", "secret2").getStatus());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notice = waitForDialog(main.getString(R.string.jw_single_login));
        press(notice, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals("0", PreferenceWrapper.get("login", "1"));
    }
}
