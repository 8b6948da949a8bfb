package com.pellezo.card.activity.message;

import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.holder.PullToRefreshSectionListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * "New people" in the message list: who keeps the user's card (the server's notice) and the users
 * recommended to the user (colleagues, keepers), asked for an exchange from there.
 */
public class RecommendTest extends PeopleTestCase {

    @Test
    public void keeperAndColleagueAreRecommendedAndAsked() throws Exception {
        // C works at A's company; D keeps a card with A's mobile number
        String c = signUpWithCard("13900000003", "Cid", "Acme");
        String d = signUpWithCard("13900000004", "Dan", "Dock");
        keepCardOfA(d);

        actAs(MOBILE_A);
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = messages.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals(messages.getString(R.string.join_new_people),
                ((TextView) row(list, 1).findViewById(R.id.item_username)).getText().toString());
        list.performItemClick(null, 1, 1);
        MessageDetailActivity people = open(MessageDetailActivity.class, Shadows.shadowOf(messages).getNextStartedActivity());
        final ListView rows = people.findViewById(R.id.recommendlist);
        // the notice of D first, then the recommended: C and D
        waitForRows(rows, 3);
        assertEquals("Dan", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(people.getString(R.string.ta_has_your_business),
                ((TextView) row(rows, 0).findViewById(R.id.message_content)).getText().toString());
        int cid = name(rows, "Cid");
        waitForNextTap();
        row(rows, cid).findViewById(R.id.btn_add_to_contact).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PellezoCardApi.getCardStatus(sA, c).getData().getReqStatus().equals("1");
            }
        });
    }

    @Test
    public void aNewKeeperBringsBackTheDeletedNewPeopleRow() throws Exception {
        String f = signUpWithCard("13900000007", "Fay", "Fern");
        keepCardOfA(f);
        actAs(MOBILE_A);
        MessageActivity messages = open(MessageActivity.class, null);
        final ListView list = messages.findViewById(R.id.list);
        waitForRows(list, 2);
        // the user deletes the "new people" row
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        clickMenu(messages.getString(R.string.deletemessage));
        assertEquals(1, list.getAdapter().getCount());

        // another user keeps A's card; pulling the list down brings the row back
        String g = signUpWithCard("13900000008", "Gus", "Gate");
        keepCardOfA(g);
        asUser(sA);
        messages.onRefresh((PullToRefreshSectionListView) list);
        waitForRows(list, 2);
        assertEquals(messages.getString(R.string.join_new_people),
                ((TextView) row(list, 1).findViewById(R.id.item_username)).getText().toString());
    }

    /** The user keeps a card with A's mobile number, as the server tells A ("keeps your card"). */
    private static void keepCardOfA(String keeper) {
        asUser(keeper);
        Card annOfKeeper = new Card();
        annOfKeeper.userID = keeper;
        annOfKeeper.lastName = "Ann";
        annOfKeeper.mobile = MOBILE_A;
        annOfKeeper.middleResult = "";
        NetMethods.getInstance(RuntimeEnvironment.getApplication()).uploadNewCard(annOfKeeper, false, null);
    }

    private static int name(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) row(rows, i).findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
