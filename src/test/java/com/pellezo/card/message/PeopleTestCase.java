package com.pellezo.card.message;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.PhoneContacts;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import server.PellezoServer;

/**
 * Base of the people and message tests: two users, Ann (A) and Bob (B), each with an own card, signed
 * up once per test class. A test acts as one of them on "their phone": the app's storage is emptied,
 * the user logs in on the login screen and the main screen opens (it syncs the cards, pulls the
 * messages and connects the instant messaging), as on a phone of their own. The app keeps at most one
 * card per card id whoever holds it, so two users can't share one phone's storage.
 */
public abstract class PeopleTestCase extends ServerTestCase {
    protected static final String MOBILE_A = "13900000001";
    protected static final String MOBILE_B = "13900000002";
    protected static final String PASSWORD = "secret1";
    /** The user ids of A and B, and the ids of their own cards. */
    protected static String sA;
    protected static String sB;
    protected static String sCardA;
    protected static String sCardB;
    /** The server the users were made on (one per test class). */
    private static PellezoServer sUsersOn;
    /** The server A and B exchanged cards on. */
    private static PellezoServer sExchangedOn;
    /** The own card id signUpWithCard made last. */
    protected static String sLastCard;

    @Before
    public void makeUsers() throws Exception {
        if (server != sUsersOn) {
            sA = signUpWithCard(MOBILE_A, "Ann", "Acme");
            sCardA = sLastCard;
            sB = signUpWithCard(MOBILE_B, "Bob", "Beta");
            sCardB = sLastCard;
            sUsersOn = server;
        }
    }

    @After
    public void closeScreens() {
        putPhoneAway();
    }

    /** Signs a user up and makes the user's own card through the app's calls; returns the user id. */
    protected static String signUpWithCard(String mobile, String name, String company) throws Exception {
        signUp(mobile, PASSWORD);
        String id = PellezoCardApi.login(mobile, PASSWORD).getData().getUserId();
        Card card = new Card();
        card.userID = id;
        card.lastName = name;
        card.mobile = mobile;
        card.company = company;
        card.position = "Engineer";
        asUser(id);
        NetMethods.getInstance(RuntimeEnvironment.getApplication()).uploadMyCard(card);
        sLastCard = card.cardID;
        return id;
    }

    /**
     * Lets the app's own calls run for another user, as that user's phone sends them: with no token
     * the server takes the user from the userId the call carries.
     */
    protected static void asUser(String userId) {
        PreferenceWrapper.put("token", "");
        PreferenceWrapper.put("userID", userId);
        PreferenceWrapper.commit();
    }

    /**
     * A and B exchange cards (A asks, B asks back, which the server takes as agreeing), once on the
     * server of the test class.
     */
    protected static void exchangeCards() throws Exception {
        if (server == sExchangedOn) {
            return;
        }
        sExchangedOn = server;
        asUser(sA);
        PellezoCardApi.swapCard(sA, sB, "-1", true, true, "", "", null);
        asUser(sB);
        PellezoCardApi.swapCard(sB, sA, "-1", true, true, "", "", null);
    }

    /**
     * Takes up the user's phone: empty storage, log in on the login screen, the main screen opens
     * and syncs (until the own card is there).
     */
    protected MainActivity actAs(String mobile) {
        logInOnNewPhone(mobile);
        final MainActivity main = open(MainActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Cards.returnMyCard(main, UserSharePreferences.getId()).cardID.length() > 0;
            }
        });
        return main;
    }

    /** A's phone, once the exchanged card of B is in the holder. */
    protected void actAsHoldingB() {
        actAs(MOBILE_A);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(Cards.queryCardByCardid(RuntimeEnvironment.getApplication(), sA, sCardB).getStore());
            }
        });
    }

    /** A phone with empty storage, the user logged in on its login screen. */
    protected void logInOnNewPhone(String mobile) {
        putPhoneAway();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("jingweisetting", Context.MODE_PRIVATE).edit().clear().commit();
        SQLiteDatabase db = DaoBase.getInstance(app).getWritableDatabase();
        Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name like ? escape '\\'",
                new String[] {"\\_pellezo%"});
        while (tables.moveToNext()) {
            db.delete(tables.getString(0), null, null);
        }
        tables.close();
        // screens the last phone opened and nobody looked at: the login waits for the next one it opens
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        logIn(mobile, PASSWORD);
    }

    /** The card detail screen of a card of the holder, as the card lists open it, once it shows the card. */
    protected CardDetailNewActivity openCardDetail(String cardId, final String name) {
        Intent intent = new Intent();
        intent.putExtra("cardId", cardId);
        final CardDetailNewActivity detail = open(CardDetailNewActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.titleName)).getText().toString().contains(name);
            }
        });
        return detail;
    }

    /**
     * Waits until a button that takes one tap a second after any other (Tool.isFastDoubleClick, a
     * clock kept across tests) takes the next; this check counts as a tap.
     */
    protected static void waitForNextTap() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Tool.isFastDoubleClick();
            }
        });
        final long tapped = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - tapped > 1000;
            }
        });
    }

    /** The row view of a list at a position (as the list's adapter makes it, with its buttons bound). */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Puts the phone's address book (ContactsContract's provider) in place with people of a name and a
     * mobile number each, and lets the app read it.
     */
    protected static void phoneBook(String... namesAndMobiles) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts book = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndMobiles.length; i += 2) {
            book.add(namesAndMobiles[i], null, namesAndMobiles[i + 1], null, null);
        }
    }

    /** Waits until the list holds at least count rows (headers included). */
    protected static void waitForRows(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        });
    }
}
