package com.pellezo.card.service;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.ContactAddFromContactActivity;
import com.pellezo.card.R;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finding people among the phone's contacts (MatchService matches them with the registered users):
 * an exchange request to the ones who use the app, a text message inviting the others.
 */
public class ContactMatchTest extends PeopleTestCase {

    @Test
    public void contactsAreMatchedAskedAndInvited() throws Exception {
        phoneBook("Bob", "13900000002", "Zed", "13700000009");
        actAs(MOBILE_A);
        final ContactAddFromContactActivity contacts = open(ContactAddFromContactActivity.class, null);
        contacts.findViewById(R.id.btn_start_search).performClick();
        // the match runs as the system runs the service the screen starts
        Intent match;
        do {
            match = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MatchService.class.getName().equals(match.getComponent().getClassName()));
        Robolectric.buildIntentService(MatchService.class, match).create().get().onHandleIntent(match);
        final ListView list = contacts.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && position(list, "Zed") >= 0 && position(list, "Bob") >= 0;
            }
        });

        // Bob uses the app: an exchange request; Zed doesn't: a text message
        button(list, "Bob").performClick();
        button(list, "Zed").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sms("13700000009") != null;
            }
        });
        assertTrue(sms("13700000009").contains("Ann invites you"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(PellezoCardApi.getCardStatus(sA, sB).getData().getReqStatus());
            }
        });
    }

    /** The contact match view lists the users the match found among the contacts. */
    @Test
    public void matchViewListsTheMatchedUsers() throws Exception {
        phoneBook("Bob", "13900000002");
        actAs(MOBILE_A);
        Intent match = new Intent(RuntimeEnvironment.getApplication(), MatchService.class);
        Robolectric.buildIntentService(MatchService.class, match).create().get().onHandleIntent(match);
        Cursor view = RuntimeEnvironment.getApplication().getContentResolver().query(JwProvider.CONTACT_MATCH_VIEW_URI,
                new String[] {"carduserid"}, "userid=?", new String[] {sA}, null);
        assertTrue(view.moveToFirst());
        assertEquals(sB, view.getString(0));
        view.close();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView shown = row(list, i).findViewById(R.id.name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static View button(ListView list, String name) {
        return row(list, position(list, name)).findViewById(R.id.btn_add_to_contact);
    }

    /** The text message the server sent to a number, null when none. */
    private static String sms(String number) throws Exception {
        File[] sent = server.getOutbox().listFiles();
        for (File file : sent == null ? new File[0] : sent) {
            if (file.getName().contains("sms-" + number) || file.getName().contains("sms-86" + number)) {
                return new String(Files.readAllBytes(file.toPath()), "UTF-8");
            }
        }
        return null;
    }
}
