package com.pellezo.card.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.WechatShareCardActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.YNListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Sharing cards by link: the own card goes out by text message from the card holder's header with the
 * link of its page, or its link is copied on the "me" screen (once the own card is complete); the link
 * of one card opens WechatShareCardActivity, which shows the card and saves it to the holder; a link of
 * several cards opens ShareCardListActivity, which lists them and saves them all; a link opened while
 * signed out waits for the login and then opens. (WeChat, QQ and Weibo themselves are not here.)
 */
public class ShareCardTest extends ServerTestCase {
    private static final String SHARER = "13800000509";
    private static final String RECEIVER = "13800000510";
    private static String sOneCard;
    private static String sTwoCards;

    @Before
    public void signUpAndShareCards() throws Exception {
        if (sOneCard == null) {
            signUp(SHARER, "secret");
            signUp(RECEIVER, "secret");
            logIn(SHARER);
            String one = newCard("Wang", "Fang", "Design Lab", "Art Director");
            String two = newCard("Li", "Lei", "River Bank", "Teller") + "," + newCard("Zhao", "Yun", "Hill Farm", "Owner");
            // the sharer's own card, as entered on another device
            HashMap<String, String> card = new HashMap<String, String>();
            card.put("userId", UserSharePreferences.getId());
            card.put("lastName", "Chen");
            card.put("firstName", "Jing");
            card.put("mobile", "13911112222");
            card.put("company", "Sun Works");
            card.put("title", "Engineer");
            new CardService(SysConstants.REQUEST_UPLOAD_MY_CARD, card, "POST", "JSON");
            String sharer = UserSharePreferences.getId();
            sOneCard = WeixinUtil.formUrlNoS(one, sharer);
            sTwoCards = WeixinUtil.formUrlNoS(two, sharer).replace("scode=", "scodebatch=");
        }
    }

    @Test
    public void aSharedCardIsShownAndSaved() {
        logIn(RECEIVER);
        final WechatShareCardActivity share = openLink(sOneCard);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "WangFang".equals(text(share, R.id.condt_name));
            }
        });
        assertEquals("Art Director", text(share, R.id.condt_title));
        assertEquals("Design Lab", text(share, R.id.condt_mcompany));
        share.findViewById(R.id.btn_save_card).performClick();
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(share).getComponent().getClassName());
        assertEquals(1, Collections.frequency(companies(), "Design Lab"));
    }

    @Test
    public void myOwnLinkGoesHomeWithoutLoadingTheCard() {
        logIn(SHARER);
        WechatShareCardActivity link = openLink(sOneCard);
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(link).getComponent().getClassName());
        // the closed screen builds no card page and fetches no card behind the home screen
        assertNull(link.findViewById(R.id.btn_save_card));
    }

    @Test
    public void aLinkOfSeveralCardsListsThemAndSavesThemAll() {
        logIn(RECEIVER);
        WechatShareCardActivity link = openLink(sTwoCards);
        final ShareCardListActivity list = Robolectric.buildActivity(ShareCardListActivity.class, nextStarted(link))
                .setup().get();
        final YNListView rows = (YNListView) list.findViewById(R.id.shareCardListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getSize() == 2;
            }
        });
        list.findViewById(R.id.save).performClick();
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        assertEquals(1, Collections.frequency(companies(), "River Bank"));
        assertEquals(1, Collections.frequency(companies(), "Hill Farm"));
    }

    @Test
    public void aLinkOpenedSignedOutWaitsForTheLogin() {
        WechatShareCardActivity link = openLink(sOneCard);
        Intent login = nextStarted(link);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Intent main = logIn(RECEIVER);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent again = nextStarted(home);
        assertEquals(WechatShareCardActivity.class.getName(), again.getComponent().getClassName());
        // it opens with the code the link brought
        final WechatShareCardActivity share = Robolectric.buildActivity(WechatShareCardActivity.class, again).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Design Lab".equals(text(share, R.id.condt_mcompany));
            }
        });
    }

    @Test
    public void myCardGoesOutBySmsWithTheLinkOfItsPage() throws Exception {
        ActivityController<MainActivity> main = syncMyCard(logIn(SHARER));
        // the header shows it once the screen is back
        main.pause().resume();
        final MainActivity home = main.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View have = home.findViewById(R.id.haveCard);
                return have != null && have.getVisibility() == View.VISIBLE;
            }
        });
        // taps while the header still reads the card are refused
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home.findViewById(R.id.sendCard).performClick();
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickEntry(menu, home.getString(R.string.jw_sms_share));
        Intent intent = nextStarted(home);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        String body = intent.getStringExtra("sms_body");
        String prefix = "我是ChenJing,这是我的名片:";
        assertTrue(body, body.startsWith(prefix) && body.endsWith("  请惠存"));
        String page = read(body.substring(prefix.length(), body.length() - "  请惠存".length()));
        assertTrue(page, page.contains("Sun Works"));
    }

    @Test
    public void theMeScreenCopiesTheLinkOfMyCard() throws Exception {
        syncMyCard(logIn(SHARER));
        MyContactDetailActivityNew me = Robolectric.buildActivity(MyContactDetailActivityNew.class).setup().get();
        me.findViewById(R.id.share_more).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickEntry(menu, me.getString(R.string.jw_copy_link));
        ClipboardManager clipboard = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, read(link).contains("Sun Works"));
    }

    @Test
    public void sharingWithoutACompleteOwnCardAsksToCompleteItFirst() {
        logIn(RECEIVER);
        MyContactDetailActivityNew me = Robolectric.buildActivity(MyContactDetailActivityNew.class).setup().get();
        me.findViewById(R.id.share_more).performClick();
        assertEquals(PerfectInformationActivity.class.getName(), nextStarted(me).getComponent().getClassName());
    }

    /** Opens the card holder, whose first sync brings the own card. */
    private static ActivityController<MainActivity> syncMyCard(Intent main) {
        ActivityController<MainActivity> holder = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Cards.returnMyCard(RuntimeEnvironment.getApplication(), UserSharePreferences.getId()).cardID.length() > 0;
            }
        });
        return holder;
    }

    /** Taps the entry of a share menu that shows the text. */
    private static void clickEntry(PopupWindow menu, String text) {
        ArrayList<View> found = new ArrayList<View>();
        menu.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    private static WechatShareCardActivity openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(RuntimeEnvironment.getApplication(), WechatShareCardActivity.class);
        return Robolectric.buildActivity(WechatShareCardActivity.class, intent).setup().get();
    }

    private static Intent logIn(String mobile) {
        return logIn(mobile, "secret");
    }

    /** A card of the signed-in user's holder, as the app uploads a new one; its server id. */
    private static String newCard(String lastName, String firstName, String company, String title) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("userId", UserSharePreferences.getId());
        values.put("lastName", lastName);
        values.put("firstName", firstName);
        values.put("company", company);
        values.put("title", title);
        values.put("mobile", "1390000" + (firstName.length() * 1111));
        return new CardService(SysConstants.EDIT_NEW_CARD, values, "POST", "JSON").getCardId();
    }

    /** The companies of the signed-in user's cards. */
    private static List<String> companies() {
        List<String> companies = new ArrayList<String>();
        for (Card card : Cards.returnAllCard(RuntimeEnvironment.getApplication(), UserSharePreferences.getId())) {
            companies.add(card.getCompany());
        }
        return companies;
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String text(WechatShareCardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
