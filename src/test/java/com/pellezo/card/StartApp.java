package com.pellezo.card;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): Robolectric, as the host, creates the application from the manifest and launches
 * its MAIN/LAUNCHER activity against the server replacement; then a user goes on as the screens ask:
 * through the guide to the login screen, logs in as a user registered on the server, and reaches the
 * main tabs, whose card holder the host opens as the tab would. Each screen reached is printed with what
 * it shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends ServerTestCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = open(nextStarted(screen));

        ViewPager guide = (ViewPager) screen.findViewById(R.id.activity_guide_content_pager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        swipeLeft(guide);
        screen = open(nextStarted(screen));

        signUp("13900000001", "demo123");
        System.out.println("(user 13900000001 registered on the server replacement, password demo123)");
        screen = open(logIn(screen, "13900000001", "demo123"));

        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        open(Shadows.shadowOf(Shadows.shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void print(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + (texts.length() == 0 ? " (a picture, no text)" : texts));
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
