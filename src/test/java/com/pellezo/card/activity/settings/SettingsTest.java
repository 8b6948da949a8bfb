package com.pellezo.card.activity.settings;

import android.view.View;
import android.widget.Checkable;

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

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    @Test
    public void privacySettingIsSavedOnTheServer() throws Exception {
        SettingPrivateActivity screen = privacy();
        View view = screen.getWindow().getDecorView();
        // a new account is shown nearby and recommended
        assertTrue(on(view, R.id.private_people_visible_iv));
        assertTrue(on(view, R.id.private_card_recommend_iv));
        screen.findViewById(R.id.private_card_recommend_iv).performClick();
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
        notices.findViewById(R.id.notify_sound_iv).performClick();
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
        general.findViewById(R.id.currency_accurate_iv).performClick();
        SettingCurrencyActivity again = Robolectric.buildActivity(SettingCurrencyActivity.class).setup().get();
        assertTrue(on(again.getWindow().getDecorView(), R.id.currency_accurate_iv));
        assertEquals("1", PreferenceWrapper.get(PreferenceWrapper.get("userID", ""), "camerasetting", ""));
    }
}
