package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.pellezo.card.activity.home.GuideActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the splash (LogoActivity) routes to the guide, the login or the main screen. */
public class StartTest extends ServerTestCase {

    /** Starts the splash, lets its delay pass, and returns the screen it opened. */
    private static String launch() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(logo.isFinishing());
        return opened(logo);
    }

    private static String opened(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the guide, pages to its last page and swipes on leftwards; returns the screen opened. */
    private static String swipeThroughGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_content_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        float width = guide.getResources().getDisplayMetrics().widthPixels;
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.8f, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, width * 0.5f, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, width * 0.3f, 100, 0));
        assertTrue(guide.isFinishing());
        return opened(guide);
    }

    @Test
    public void firstLaunchShowsTheGuideThenLogin() {
        assertEquals(GuideActivity.class.getName(), launch());
        assertEquals(LoginActivity.class.getName(), swipeThroughGuide());
        // the guide was seen: the next start goes to the login
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void loggedInUserStartsOnTheMainScreen() throws Exception {
        assertEquals(GuideActivity.class.getName(), launch());
        signUp("13500000001", "secret1");
        forgetLastTap();
        logIn("13500000001", "secret1");
        assertEquals(NavigatTabActivity.class.getName(), swipeThroughGuide());
        assertEquals(NavigatTabActivity.class.getName(), launch());
    }

    /** A user who leaves the splash before its delay is not taken anywhere afterwards. */
    @Test
    public void leftSplashOpensNothing() {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        logo.get().onBackPressed();
        logo.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(opened(logo.get()));
    }

    /** After an update of the app, the start skips the guide. */
    @Test
    public void updatedAppSkipsTheGuide() {
        PreferenceWrapper.put("last_login_version", "0.1");
        PreferenceWrapper.commit();
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
