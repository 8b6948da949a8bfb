package com.pellezo.card.activity.newpeople;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The new-people screen: the phone's contacts that are registered users, a friend request to one and
 * the other one accepting it.
 */
public class NewPeopleTest extends PeopleTestCase {

    @Test
    public void contactWhoUsesTheAppIsAskedAndAccepts() throws Exception {
        phoneBook("Bob", "139 0000 0002", "Zed", "13700000000");
        actAs(MOBILE_A);
        NewPeopleActivity people = open(NewPeopleActivity.class, null);
        ListView list = people.findViewById(R.id.list);
        waitForButton(list, "Bob", "添加好友");
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.send).performClick();
        waitForButton(list, "Bob", "等待验证");

        // B has A in the address book: the request waits there to be accepted
        phoneBook("Ann", "13900000001");
        actAs(MOBILE_B);
        people = open(NewPeopleActivity.class, null);
        list = people.findViewById(R.id.list);
        waitForButton(list, "Ann", "接受");
        row(list, 0).findViewById(R.id.send).performClick();
        waitForButton(list, "Ann", "已添加");
        asUser(sA);
        assertEquals("2", PellezoCardApi.getCardStatus(sA, sB).getData().getReqStatus());
    }

    @Test
    public void askingWithoutAnOwnCardOpensTheCardToComplete() throws Exception {
        signUp("13900000007", PASSWORD);
        phoneBook("Bob", "13900000002");
        logInOnNewPhone("13900000007");
        final NewPeopleActivity people = open(NewPeopleActivity.class, null);
        ListView list = people.findViewById(R.id.list);
        waitForButton(list, "Bob", "添加好友");
        row(list, 0).findViewById(R.id.send).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = Shadows.shadowOf(people).getNextStartedActivity();
                return next != null && PerfectInformationActivity.class.getName().equals(
                        next.getComponent().getClassName());
            }
        });
        assertEquals("添加好友", ((TextView) row(list, 0).findViewById(R.id.send)).getText().toString());
    }

    /** Waits until the list's first row is the person with the button saying what it does. */
    private static void waitForButton(final ListView list, final String name, final String button) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                    return false;
                }
                View row = row(list, 0);
                return name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())
                        && button.equals(((TextView) row.findViewById(R.id.send)).getText().toString());
            }
        });
    }
}
