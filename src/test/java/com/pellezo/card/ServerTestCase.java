package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.settings.VerifyBindPhoneActivity;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.Tool;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.PellezoServer;

import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static org.junit.Assert.assertEquals;

/**
 * Base of the tests: the app (JwApplication from the manifest, under Robolectric) talks to the server
 * replacement, started for each test class on this machine and named by the host setting before the
 * application starts. Helpers sign a user up and in through the app's own calls and screens.
 * TLS is the JDK's (Conscrypt off): the server's JDK HTTPS fails on Conscrypt's EC parameters.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTestCase {
    protected static PellezoServer server;
    private static int sHttpsPort;
    private static int sHttpPort;
    private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

    /**
     * A fresh server per test class, on the ports of the first one: Robolectric keeps one sandbox, and so the
     * app's static state (e.g. UrlConstants made from the host setting), for all classes of the run.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        File dir = Files.createTempDirectory("pellezo-server").toFile();
        server = PellezoServer.start(dir, sHttpsPort, sHttpPort);
        Matcher ports = Pattern.compile("https://127.0.0.1:(\\d+)/.*http://127.0.0.1:(\\d+)/").matcher(server.getHostSetting());
        ports.find();
        sHttpsPort = Integer.parseInt(ports.group(1));
        sHttpPort = Integer.parseInt(ports.group(2));
        System.setProperty("pellezo.host", server.getHostSetting());
    }

    /**
     * The host's part at process start: the manifest's content provider is created, over a database
     * helper made for this test's application (the app keeps one in a static, which outlives a test here).
     */
    @Before
    public void createProvider() throws ReflectiveOperationException {
        Field database = DaoBase.class.getDeclaredField("mDaoBaseInstance");
        database.setAccessible(true);
        database.set(null, null);
        Robolectric.setupContentProvider(JwProvider.class, JwProvider.AUTHORITY);
    }

    /**
     * Lets the app's background work of this test end before the next test: what it posts to the main
     * looper after the test would otherwise run in the next test's setup, with no application there.
     */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (appThreadsRunning() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean appThreadsRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // the app's long-lived threads (message upkeep, duplicate finder) wait between their passes
            if (thread.getKey() == Thread.currentThread()
                    || stack.length > 0 && stack[0].getClassName().equals("java.lang.Object") && stack[0].getMethodName().startsWith("wait")) {
                continue;
            }
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.pellezo.") || frame.getClassName().startsWith("com.yn.")) {
                    return true;
                }
            }
        }
        return false;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("pellezo.host");
    }

    /** Registers a mobile number as the register screens do: code by SMS, check, password. */
    protected static void signUp(String mobile, String password) throws Exception {
        String name = "86+" + mobile;
        PellezoCardApi.register4phoneNumber(name, MD5Util.md5(name + Tool.getKey()), "", "");
        String code = server.getLastCode(name);
        PellezoCardApi.sendVerifyCode(name, code);
        PellezoCardApi.setPassword(name, code, password, password, "");
    }

    /** Logs in on a new login screen and returns the screen it opens next. */
    protected static Intent logIn(String mobile, String password) {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
    }

    /**
     * Logs in on the given login screen and returns the screen it opens next. The tap's double-tap guard
     * (Tool.isFastDoubleClick) starts clear, as in a fresh process: the app's statics outlive a test here.
     */
    protected static Intent logIn(Activity login, String mobile, String password) {
        try {
            Field lastClick = Tool.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ((TextView) login.findViewById(R.id.usernameET).findViewById(R.id.email)).setText(mobile);
        ((TextView) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextStarted(login);
    }

    /** Waits (running the main looper) for the activity to start another one, and returns its intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds, letting background requests finish; fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a screen with the intent its caller made or the app started (null: a plain one); an intent
     * naming a screen must name this one. putPhoneAway closes it.
     */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** My account's "bind mobile": the number and the code the server sent it, committed; returns that screen. */
    protected VerifyBindPhoneActivity bindMobile(MyAccountActivity account, String mobile) {
        tap(account, R.id.layout_bind_mobile);
        VerifyBindPhoneActivity bind = open(VerifyBindPhoneActivity.class, nextStarted(account));
        type(bind, R.id.fragment_verify_user_name, mobile);
        tap(bind, R.id.include_get_verification_code_button);
        type(bind, R.id.fragment_verify_verify_code, waitForNewCode("86+" + mobile, null));
        tap(bind, R.id.fragment_verify_commit);
        return bind;
    }

    /** Closes the screens open(...) opened, the last first, as when the phone is put away. */
    protected void putPhoneAway() {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            try {
                mOpened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        mOpened.clear();
    }

    /** Clicks the row with the text in the menu shown last (waits for it: some show after background work). */
    protected static void clickMenu(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return menu != null && menu.isShowing() && findText(menu.getContentView(), text) != null;
            }
        });
        clickText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /** Clicks the view showing the text (or its nearest clickable parent). */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many calls of that path the server has answered. */
    protected static int calls(String path) throws Exception {
        File log = new File(server.getOutbox().getParentFile(), "requests.log");
        int count = 0;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("/" + path + " ")) {
                count++;
            }
        }
        return count;
    }
}
