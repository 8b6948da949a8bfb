package com.pellezo.card.activity.merge;

import android.content.Intent;
import android.view.View;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.thread.FindSameCardThread;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Duplicates (same mobile) found by the home screen's search and merged in one tap. */
public class MergeTest extends CardsTestCase {

    @Test
    public void duplicatesAreMergedIntoOneCard() throws Exception {
        Intent main = login("13810000051");
        Card first = typeCard("Sun", "Li", "13900006666", "Acme");
        Card second = typeCard("Sun", "Li", "13900006666", "Acme Ltd");
        runServices();
        first = storedCard(first);
        second = storedCard(second);
        // the home screen starts the search for duplicates
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FindSameCardThread.SAME_HASH_CARD != null && FindSameCardThread.SAME_HASH_CARD.size() == 1;
            }
        });
        final CombineSameCardNewActivity merge = Robolectric.buildActivity(CombineSameCardNewActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return merge.findViewById(R.id.combine_same_card_bt).isEnabled();
            }
        });
        merge.findViewById(R.id.combine_same_card_bt).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !merge.findViewById(R.id.combine_same_card_bt).isEnabled();
            }
        });
        runServices();

        List<Card> sunLi = new ArrayList<Card>();
        for (Card card : Cards.returnAllCard(merge, userId())) {
            if ("SunLi".equals(card.getAllName())) {
                sunLi.add(card);
            }
        }
        assertEquals(1, sunLi.size());
        Card merged = sunLi.get(0);
        assertTrue(merged.getCompany(), merged.getCompany().contains("Acme Ltd"));
        JSONObject onServer = serverCard(merged.cardID);
        assertEquals("13900006666", onServer.getString("mobile"));
        assertNull(serverCard(first.cardID));
        assertNull(serverCard(second.cardID));
    }

    @Test
    public void expandWithNoDuplicatesKeepsTheScreen() throws Exception {
        Intent main = login("13810000052");
        typeCard("Zhou", "Yu", "13900006667", "Acme");
        runServices();
        // the home screen starts the search for duplicates; there are none
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FindSameCardThread.SAME_HASH_CARD != null && FindSameCardThread.SAME_HASH_CARD.isEmpty();
            }
        });
        CombineSameCardNewActivity merge = Robolectric.buildActivity(CombineSameCardNewActivity.class).setup().get();
        assertEquals(View.VISIBLE, merge.findViewById(R.id.no_same_card_content).getVisibility());
        // the bar's expand button
        merge.onRightButtonClick(null);
        assertEquals(View.VISIBLE, merge.findViewById(R.id.no_same_card_content).getVisibility());
    }
}
