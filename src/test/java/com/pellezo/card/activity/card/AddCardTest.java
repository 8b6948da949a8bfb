package com.pellezo.card.activity.card;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.home.SearchCardActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.widget.JwSearchBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a card by typing it in: the checks of the edit screen, the local save and the upload. */
public class AddCardTest extends CardsTestCase {

    @Before
    public void logInUser() throws Exception {
        login("13810000011");
    }

    @Test
    public void typedCardIsSavedUploadedAndFound() throws Exception {
        Card card = typeCard("刘", "洋", "13900001111", "Acme");
        assertEquals("刘洋", card.getAllName());
        assertEquals("13900001111", card.getMobile());
        runServices();
        Card stored = storedCard(card);
        assertTrue("server id", TextUtils.isDigitsOnly(stored.cardID));
        assertEquals(0, stored.sync);
        JSONObject onServer = serverCard(stored.cardID);
        assertEquals("Acme", onServer.getString("company"));
        assertEquals("13900001111", onServer.getString("mobile"));
        // after the upload the card is still one of the holder's (search lists only those), found by
        // the name index the phone made (the name's pinyin)
        SearchCardActivity search = Robolectric.buildActivity(SearchCardActivity.class).setup().get();
        ((JwSearchBar) search.findViewById(R.id.main_search_bar)).getEditText().setText("liu");
        pass(200);
        waitShows(search, "刘洋");
    }

    @Test
    public void cardWithoutNameIsNotSaved() {
        EditNewCardActivity edit = openNewCard();
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        setField(list, "手机", "13900002222");
        setField(list, "公司", "Acme");
        edit.onRightButtonClick(null);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(Cards.returnUnSyncedCard(edit, userId()).isEmpty());
    }

    @Test
    public void wrongMobileIsSavedOnlyAfterConfirming() {
        final EditNewCardActivity edit = openNewCard();
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        typeName(edit, "Xu", "Ming");
        setField(list, "手机", "12345");
        setField(list, "公司", "Acme");
        edit.onRightButtonClick(null);
        assertFalse(edit.isFinishing());
        clickDialog("确定");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        Card card = Cards.queryCardByCardid(edit, userId(), "", MainActivity.newCardId, true);
        assertEquals("XuMing", card.getAllName());
        assertEquals("12345", card.getMobile());
    }
}
