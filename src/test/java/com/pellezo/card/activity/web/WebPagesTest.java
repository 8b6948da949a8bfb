package com.pellezo.card.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.CommonWebViewActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.WebBrowseActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.settings.SettingHelpReturnActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.view.FloatView;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.BuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The web pages of the app: the help page of the "me" screen (SettingHelpReturnActivity on
 * WebActivity, with its online-service button), the page viewer of links (CommonWebViewActivity) and
 * the news viewer (WebBrowseActivity on BaseWebViewActivity), whose links to the app's own server
 * carry the user.
 */
public class WebPagesTest extends ServerTestCase {
    private static boolean sSignedUp;
    private Intent mNext;

    @Before
    public void logInUser() throws Exception {
        if (!sSignedUp) {
            signUp("13800000505", "secret505");
            sSignedUp = true;
        }
        mNext = logIn("13800000505", "secret505");
    }

    @Test
    public void theHelpPageOfTheMeScreenIsTheServersWithTokenAndVersion() throws Exception {
        MyContactDetailActivityNew me = Robolectric.buildActivity(MyContactDetailActivityNew.class).setup().get();
        me.findViewById(R.id.setting_help).performClick();
        SettingHelpReturnActivity help = Robolectric.buildActivity(SettingHelpReturnActivity.class,
                nextStarted(me)).setup().get();
        String url = Shadows.shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals(PreferenceWrapper.get("token", ""), uri.getQueryParameter("token"));
        assertEquals(BuildConfig.VERSION_NAME, uri.getQueryParameter("version"));
        assertTrue(read(url).contains("Card App help"));
    }

    @Test
    public void theOnlineServiceButtonOpensTheChatWithTheSecretary() {
        // the card holder's first sync brings the secretary's card
        Robolectric.buildActivity(MainActivity.class, mNext).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Cards.returnCardByTargetId(RuntimeEnvironment.getApplication(), UserSharePreferences.getId(),
                        "0") != null;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingHelpReturnActivity.class);
        intent.putExtra("KEY_URL", BuildConfig.getHost(0) + "/qa/problemNewMJ.html");
        SettingHelpReturnActivity help = Robolectric.buildActivity(SettingHelpReturnActivity.class, intent).setup().get();
        help.findViewById(R.id.return_bt).performClick();
        Intent chat = nextStarted(help);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("0", chat.getStringExtra("targetid"));
    }

    @Test
    public void aLinkOpensWithSchemeAndWwwCompletedAndItsTitleShown() {
        assertEquals("http://www.example.com", loaded(open("example.com")));
        CommonWebViewActivity page = open("HTTPS://Shop.Example.org/Spring?title=Spring+sale");
        assertEquals("https://Shop.Example.org/Spring?title=Spring+sale", loaded(page));
        assertEquals("Spring sale", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aNewsLinkToTheAppsServerCarriesTheUserAndOthersDoNot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class);
        intent.setData(Uri.parse(BuildConfig.getHost(0) + "news/detail?cid=1"));
        intent.putExtra("title", "News");
        WebBrowseActivity news = Robolectric.buildActivity(WebBrowseActivity.class, intent).setup().get();
        final WebView view = (WebView) news.findViewById(R.id.wv);
        waitAfterTheLastTap();
        String own = BuildConfig.getHost(1).replace("http", "jwtp") + "news/list?page=1";
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own);
        Uri opened = Shadows.shadowOf(news).getNextStartedActivity().getData();
        assertEquals(PreferenceWrapper.get("userID", ""), opened.getQueryParameter("userId"));
        assertEquals(PreferenceWrapper.get("token", ""), opened.getQueryParameter("token"));

        waitAfterTheLastTap();
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jwtp://news.example/a?id=2");
        Uri foreign = Shadows.shadowOf(news).getNextStartedActivity().getData();
        assertEquals("http://news.example/a?id=2", foreign.toString());
    }

    @Test
    public void aNewsLinkThatNoAppOpensLeavesTheNewsOpen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class);
        intent.setData(Uri.parse(BuildConfig.getHost(0) + "news/detail?cid=1"));
        intent.putExtra("title", "News");
        WebBrowseActivity news = Robolectric.buildActivity(WebBrowseActivity.class, intent).setup().get();
        WebView view = (WebView) news.findViewById(R.id.wv);
        waitAfterTheLastTap();
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
        assertFalse(news.isFinishing());
    }

    @Test
    public void withoutNetworkTheMessageScreensBannerOpensTheNetworkHelpPage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View banner = messages.findViewById(R.id.network_net);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, nextStarted(messages)).setup().get();
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/network_error.html", url);
        InputStream html = page.getAssets().open("network_error.html");
        html.close();
    }

    @Test
    public void theFinancePartnersPageOverTheCardHolderStartsTheShakeDetector() {
        // the card holder's first sync; the partner's page shows over it from the next start on
        Robolectric.buildActivity(MainActivity.class, mNext).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(PreferenceWrapper.get(UserSharePreferences.getId(), "timestamp", "0"));
            }
        });
        PreferenceWrapper.put(UserSharePreferences.getId(), "licai_activity_url", BuildConfig.getHost(0) + "shake.html");
        PreferenceWrapper.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mNext).setup().get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        WebView page = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE)))
                .getViews()) {
            if (window.findViewById(R.id.ivClose) != null) {
                page = (WebView) window.findViewById(R.id.webView);
            }
        }
        ((FloatView._Javascript) Shadows.shadowOf(page).getJavascriptInterface("_javascript")).startDetecting();
        assertFalse(Shadows.shadowOf(sensors).getListeners().isEmpty());
    }

    /** The viewer takes a link only 800 ms after the last tap anywhere (Tool.isFastDoubleClick). */
    private static void waitAfterTheLastTap() {
        final long start = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - start > 800;
            }
        });
    }

    private static CommonWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    private static String loaded(CommonWebViewActivity page) {
        return Shadows.shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
