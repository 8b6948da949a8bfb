package com.pellezo.card.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pellezo.card.LogoActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.model.advertisement.AdBean;
import com.yn.framework.data.UserSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The advertisement at the start: the splash screen (LogoActivity) asks the server for it and, on a
 * start after the guide, opens AdvertisementActivity, whose page counts three seconds down, can be
 * skipped or closed, and opens the advertisement's link when tapped.
 */
public class AdvertisementTest extends ServerTestCase {
    private static final String PICTURE = "https://127.0.0.1:1/upload/files/spring-sale.png";
    private static final String LINK = "https://shop.example/spring";
    private static boolean sReady;

    @Before
    public void logInWithAnAdvertisementOnTheServer() throws Exception {
        if (!sReady) {
            signUp("13800000504", "secret504");
            server.addAdvertisement(PICTURE, LINK);
            sReady = true;
        }
        logIn("13800000504", "secret504");
    }

    @Test
    public void theFirstStartHandsTheAdvertisementToTheGuide() {
        Intent next = start();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        List<AdBean> ads = (List<AdBean>) next.getSerializableExtra("adlist");
        assertEquals(PICTURE, ads.get(0).getAdvPic());
        assertEquals(LINK, ads.get(0).getAdvPicLink());
    }

    @Test
    public void aLaterStartShowsTheAdvertisementWhichCanBeSkipped() {
        AdvertisementActivity ad = openAdvertisement();
        ad.findViewById(R.id.roundprogress).performClick();
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
    }

    @Test
    public void theAdvertisementGoesOnByItselfAfterThreeSeconds() {
        AdvertisementActivity ad = openAdvertisement();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
    }

    @Test
    public void leavingTheAdvertisementEarlyStopsItsCountdown() {
        Robolectric.buildActivity(GuideActivity.class, start()).setup();
        ActivityController<AdvertisementActivity> ad = Robolectric.buildActivity(AdvertisementActivity.class, start()).setup();
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(ad.get()).getNextStartedActivity());
    }

    @Test
    public void tappingTheAdvertisementOpensItsLink() {
        AdvertisementActivity ad = openAdvertisement();
        ad.findViewById(R.id.image).performClick();
        assertEquals(LINK, nextStarted(ad).getDataString());
    }

    /** Starts the app at its splash screen and returns the screen it goes on to. */
    private static Intent start() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferenceWrapper.get(UserSharePreferences.getId(), "advertisement", "").isEmpty();
            }
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return nextStarted(logo);
    }

    /** A start after the guide was seen once: the advertisement screen it opens. */
    private static AdvertisementActivity openAdvertisement() {
        Robolectric.buildActivity(GuideActivity.class, start()).setup();
        Intent next = start();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
        assertNotNull(((ViewPager) ad.findViewById(R.id.activity_guide_content_pager)).getAdapter());
        return ad;
    }
}
