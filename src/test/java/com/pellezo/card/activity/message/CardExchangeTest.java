package com.pellezo.card.activity.message;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.pellezo.card.ContactDetailActivity;
import com.pellezo.card.MessageRequest;
import com.pellezo.card.R;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.yn.framework.data.UserSharePreferences;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Exchanging cards: a request from a card detail, the other user's message list and its exchange
 * requests screen, agreeing or ignoring.
 */
public class CardExchangeTest extends PeopleTestCase {

    /** A value ("store" or "reqStatus") of a card (by its id) in a user's holder; null when the card isn't there. */
    private static String held(final String holder, final String cardId, final String what) {
        com.pellezo.card.entity.Card card = Cards.queryCardByCardid(RuntimeEnvironment.getApplication(),
                holder, cardId);
        if (card.getCardID().length() == 0) {
            return null;
        }
        return "store".equals(what) ? card.getStore() : card.getReqStatus();
    }

    @Test
    public void cardFromChatIsExchangedOnceTheOwnerAgrees() throws Exception {
        // B sends A his card in a chat; A's phone keeps it as a card not in the holder
        asUser(sB);
        PellezoCardApi.shareCardMessage(sB, sCardB, sA);
        actAs(MOBILE_A);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(held(sA, sCardB, "store"));
            }
        });
        // card detail: "give card" offers a text message, which also asks B for an exchange
        CardDetailNewActivity detail = openCardDetail(sCardB, "Bob");
        waitForNextTap();
        detail.findViewById(R.id.btn_layout_bottom_first).performClick();
        clickMenu("发短信");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(PellezoCardApi.getCardStatus(sA, sB).getData().getReqStatus());
            }
        });
        assertEquals(Intent.ACTION_SENDTO, Shadows.shadowOf(detail).getNextStartedActivity().getAction());

        // B: the message list shows the requests, whose screen lists A; B agrees
        actAs(MOBILE_B);
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals(messages.getString(R.string.exchanging_requests),
                ((TextView) row(list, 1).findViewById(R.id.item_username)).getText().toString());
        list.performItemClick(null, 1, 1);
        MessageDetailActivity requests = open(MessageDetailActivity.class,
                Shadows.shadowOf(messages).getNextStartedActivity());
        final ListView requestList = (ListView) requests.findViewById(R.id.recommendlist);
        waitForRows(requestList, 1);
        assertEquals("Ann", ((TextView) row(requestList, 0).findViewById(R.id.item_username)).getText().toString());
        row(requestList, 0).findViewById(R.id.agreed_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestList.getAdapter().getCount() == 0;
            }
        });
        assertEquals("true", held(sB, sCardA, "store"));

        // A's phone gets B's card into the holder
        actAs(MOBILE_A);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(held(sA, sCardB, "store"));
            }
        });
    }

    @Test
    public void requestIgnoredOnItsScreenCanBeMadeAgain() throws Exception {
        String c = signUpWithCard("13900000003", "Cid", "Corp");
        asUser(c);
        PellezoCardApi.swapCard(c, sB, "-1", true, true, "", "", null);
        actAs(MOBILE_B);
        MessageDetailActivity requests = openRequests(1);
        ListView requestList = (ListView) requests.findViewById(R.id.recommendlist);
        requestList.performItemClick(row(requestList, 0), 0, 0);
        final ContactDetailActivity request = open(ContactDetailActivity.class,
                Shadows.shadowOf(requests).getNextStartedActivity());
        waitForNextTap();
        request.findViewById(R.id.btn_ignore).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request.isFinishing();
            }
        });
        assertEquals(request.getString(R.string.ignored), ShadowToast.getTextOfLatestToast());
        asUser(c);
        assertEquals("0", PellezoCardApi.getCardStatus(c, sB).getData().getReqStatus());
        assertEquals("0", PellezoCardApi.swapCard(c, sB, "-1", true, true, "", "", null).getStatus());
    }

    @Test
    public void agreeingToAllTakesEveryAskersCard() throws Exception {
        String d = signUpWithCard("13900000004", "Dan", "Dock");
        String cardD = sLastCard;
        String e = signUpWithCard("13900000005", "Eve", "Elm");
        final String cardE = sLastCard;
        asUser(d);
        PellezoCardApi.swapCard(d, sA, "-1", true, true, "", "", null);
        asUser(e);
        PellezoCardApi.swapCard(e, sA, "-1", true, true, "", "", null);
        actAs(MOBILE_A);
        MessageDetailActivity requests = openRequests(2);
        final ListView requestList = (ListView) requests.findViewById(R.id.recommendlist);
        requests.findViewById(R.id.btnUpdateAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the answer's cards are stored one by one, then the list is emptied (a background thread)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(held(sA, cardE, "store")) && "true".equals(held(sA, cardD, "store"))
                        && requestList.getAdapter().getCount() == 0;
            }
        });
        assertEquals("true", held(sA, cardE, "store"));
        assertEquals("true", held(sA, cardD, "store"));
        assertEquals(0, requestList.getAdapter().getCount());
    }

    @Test
    public void requestAfterAGivenCardIsListed() throws Exception {
        String r = signUpWithCard("13900000008", "Ray", "Rex");
        // A gives R his card (a "has his card" message), then B asks R for an exchange
        asUser(sA);
        MessageRequest.shareMycard(sA, r, sCardA, "1", "1");
        asUser(sB);
        PellezoCardApi.swapCard(sB, r, "-1", true, true, "", "", null);
        actAs("13900000008");
        MessageDetailActivity requests = openRequests(1);
        assertEquals("Bob", ((TextView) row((ListView) requests.findViewById(R.id.recommendlist), 0)
                .findViewById(R.id.item_username)).getText().toString());
    }

    /** The message list's requests row opens its screen with the number of new requests, and they are read. */
    @Test
    public void requestsRowOpensWithItsUnreadCount() throws Exception {
        String g = signUpWithCard("13900000009", "Gil", "Gate");
        final String h = signUpWithCard("13900000010", "Hal", "Hill");
        asUser(g);
        PellezoCardApi.swapCard(g, h, "-1", true, true, "", "", null);
        actAs("13900000010");
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.list);
        waitForRows(list, 2);
        list.performItemClick(null, 1, 1);
        assertEquals(1, Shadows.shadowOf(messages).getNextStartedActivity().getIntExtra("unReadcount", 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JwMessage> read = JwMessages.selectJwMessageFromArgs(RuntimeEnvironment.getApplication(), null,
                        "userid=" + h + " and type=" + JwMessage.TYPE_SWAP_CARD + " and isread='1'", null, null);
                return read != null && read.size() == 1;
            }
        });
    }

    @Test
    public void givingACardAsksToCompleteTheOwnCardFirst() throws Exception {
        String f = signUpWithCard("13900000006", "", "");
        asUser(sB);
        PellezoCardApi.shareCardMessage(sB, sCardB, f);
        actAs("13900000006");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(held(UserSharePreferences.getId(), sCardB, "store"));
            }
        });
        CardDetailNewActivity detail = openCardDetail(sCardB, "Bob");
        waitForNextTap();
        detail.findViewById(R.id.btn_layout_bottom_first).performClick();
        assertEquals(PerfectInformationActivity.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", held(f, sCardB, "reqStatus"));
    }

    @Test
    public void messagesAreDeletedThroughTheServersDeleteCall() throws Exception {
        final String h = signUpWithCard("13900000009", "Hal", "Hill");
        asUser(sB);
        PellezoCardApi.swapCard(sB, h, "-1", true, true, "", "", null);
        actAs("13900000009");
        final JwMessage[] swap = new JwMessage[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JwMessage> swaps = JwMessages.selectJwMessageFromArgs(RuntimeEnvironment.getApplication(), null,
                        "userid=" + h + " and type=" + JwMessage.TYPE_SWAP_CARD, null, null);
                swap[0] = swaps != null && swaps.size() == 1 ? swaps.get(0) : null;
                return swap[0] != null;
            }
        });
        int deletes = calls("delMsgNew");
        assertEquals(0, MessageRequest.deleteMsg(RuntimeEnvironment.getApplication(), h, swap[0].msg_id).getStatus());
        assertEquals(deletes + 1, calls("delMsgNew"));
    }

    /**
     * The exchange requests screen, opened from the message list's row (as MessageActivity does) once
     * the phone has pulled the requests of that many askers: the screen reads them only when it shows.
     */
    private MessageDetailActivity openRequests(final int askers) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JwMessage> swaps = JwMessages.selectJwMessageFromArgs(RuntimeEnvironment.getApplication(), null,
                        "userid=" + UserSharePreferences.getId() + " and type=" + JwMessage.TYPE_SWAP_CARD, null, null);
                return swaps != null && swaps.size() >= askers;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.MESSAGE_DETAIL, MessageDetailActivity.TYPE_NEARBY_SWAP);
        MessageDetailActivity requests = open(MessageDetailActivity.class, intent);
        waitForRows((ListView) requests.findViewById(R.id.recommendlist), askers);
        return requests;
    }
}
