package com.pellezo.card.activity.settings;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account settings: privacy (on the server), notices and the accurate scan (on the phone). */
public class SettingsTest extends ServerTestCase {
    private static int sUsers;

    @Before
    public void logInNewUser() throws Exception {
        String mobile = "1320000000" + (++sUsers);
        signUp(mobile, "secret1");
        forgetLastTap();
        logIn(mobile, "secret1");
    }

    private static ResponseDataBean serverSettings() throws Exception {
        return ((PellezoResponse) PellezoCardApi.getRemoteSettings(PreferenceWrapper.get("userID", ""))).getData();
    }

    /** Opens the privacy settings and waits until they came from the server. */
    private static SettingPrivateActivity privacy() {
        final SettingPrivateActivity screen = Robolectric.buildActivity(SettingPrivateActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.private_card_recommend_iv).isEnabled();
            }
        });
        return screen;
    }

    private static boolean on(View screen, int id) {
        return ((Checkable) screen.findViewById(id)).isChecked();
    }

    /** A finger's tap on a switch: the material switch turns on a touch, not on a click. */
    private static void flip(View switchButton) {
        switchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        switchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void privacySettingIsSavedOnTheServer() throws Exception {
        SettingPrivateActivity screen = privacy();
        View view = screen.getWindow().getDecorView();
        // a new account is shown nearby and recommended
        assertTrue(on(view, R.id.private_people_visible_iv));
        assertTrue(on(view, R.id.private_card_recommend_iv));
        flip(screen.findViewById(R.id.private_card_recommend_iv));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !serverSettings().isBoolResys();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferenceWrapper.get(PreferenceWrapper.get("userID", ""), "isrecommendmycard", true);
            }
        });
        assertTrue(serverSettings().isBoolLbs());
    }

    /** Settings made on another phone show, and opening the screen does not overwrite them. */
    @Test
    public void serverSettingsShowOnANewPhone() throws Exception {
        PellezoCardApi.updateRemoteSettings(PreferenceWrapper.get("userID", ""), 3, false);
        final SettingPrivateActivity screen = privacy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !on(screen.getWindow().getDecorView(), R.id.private_card_update_iv);
            }
        });
        assertFalse(serverSettings().isBoolNotifyUpdate());
        assertTrue(serverSettings().isBoolResys());
    }

    /** Notices off turns their sound and vibration off; the phone keeps it. */
    @Test
    public void noticesAreSwitchedOff() {
        SettingNewsNotifyActivity notices = Robolectric.buildActivity(SettingNewsNotifyActivity.class).setup().get();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.main_switch).getVisibility());
        flip(notices.findViewById(R.id.notify_sound_iv));
        assertFalse(Setting.isSound());
        assertTrue(Setting.isShock());
        tap(notices, R.id.setting_news_notify);
        assertFalse(Setting.isNotify());
        assertFalse(Setting.isShock());
        SettingNewsNotifyActivity again = Robolectric.buildActivity(SettingNewsNotifyActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.main_switch).getVisibility());
    }

    /** The accurate scan is kept per user on the phone. */
    @Test
    public void accurateScanIsKept() {
        SettingCurrencyActivity general = Robolectric.buildActivity(SettingCurrencyActivity.class).setup().get();
        assertFalse(on(general.getWindow().getDecorView(), R.id.currency_accurate_iv));
        flip(general.findViewById(R.id.currency_accurate_iv));
        SettingCurrencyActivity again = Robolectric.buildActivity(SettingCurrencyActivity.class).setup().get();
        assertTrue(on(again.getWindow().getDecorView(), R.id.currency_accurate_iv));
        assertEquals("1", PreferenceWrapper.get(PreferenceWrapper.get("userID", ""), "camerasetting", ""));
    }

    /** Settings → About → Contact us lists the mail address; choosing it opens a mail. */
    @Test
    public void contactUsOpensAMail() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.setting_about);
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, nextStarted(settings)).setup().get();
        tap(about, R.id.about_mycard);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = dialog.getListView();
        assertEquals("邮箱:  contact@mail.example", items.getAdapter().getItem(0));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent mail = Shadows.shadowOf(about).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }
}
