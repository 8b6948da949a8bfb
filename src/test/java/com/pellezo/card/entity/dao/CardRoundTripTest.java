package com.pellezo.card.entity.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pellezo.card.MainActivity;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.entity.Card;
import com.yn.framework.data.UserSharePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The card table through its DAO (Cards, an SQLUtil over SQLGETetWritableData): a card written reads
 * back equal in every stored field, and a card stored without the pinyin of its company gets it when
 * the card holder opens (Cards.dealCompanyPinyin: a query on a null column and a one-column update).
 */
public class CardRoundTripTest extends ServerTestCase {
    /**
     * Fields kept only in memory (the duplicate group, the edit marks, the list tag), and the two that
     * only the list reader (displayCursor2Card) reads back.
     */
    private static final List<String> NOT_STORED = Arrays.asList("p", "isEdit", "mHandAddType", "tag",
            "companyIndex", "isHasNews");

    @Test
    public void aCardWrittenByCardsReadsBackEqual() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Card card = new Card();
        int n = 100;
        for (Field field : stored()) {
            n++;
            if (field.getType() == String.class) {
                field.set(card, String.valueOf(n));
            } else if (field.getType() == int.class) {
                field.setInt(card, n);
            } else if (field.getType() == long.class) {
                field.setLong(card, 1700000000000L + n);
            } else if (field.getType() == boolean.class) {
                field.setBoolean(card, true);
            }
        }
        card.userID = "77";
        // the counts are kept as numbers and as text
        card.setfCardsCount(Integer.parseInt(card.collected));
        card.setfContactCount(Integer.parseInt(card.contactcount));
        card.setfContactedCount(Integer.parseInt(card.besavedcount));
        Cards.insertCard(context, card);

        Card back = Cards.queryCardByCardid(context, "77", card.cardID);
        List<String> differ = new ArrayList<String>();
        for (Field field : stored()) {
            Object a = field.get(card);
            if (a == null ? field.get(back) != null : !a.equals(field.get(back))) {
                differ.add(field.getName());
            }
        }
        assertEquals("[]", differ.toString());
    }

    @Test
    public void theCompanyPinyinIsFilledInWhenTheHolderOpens() throws Exception {
        signUp("13800000513", "secret513");
        Intent next = logIn("13800000513", "secret513");
        Card card = new Card();
        card.cardID = "local-1";
        card.userID = UserSharePreferences.getId();
        card.setCompany("北京银行");
        Cards.insertCard(RuntimeEnvironment.getApplication(), card);
        // a card stored before the company pinyin was kept (an older version's row)
        new Cards().update("companyindex", null, "cardid", "local-1");
        assertNull(companyIndex("local-1"));

        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "bei jing yin xing".equals(companyIndex("local-1"));
            }
        });
    }

    private static String companyIndex(String cardId) {
        Cursor row = new Cards().rawQuery(new String[]{"companyindex"}, new String[]{"cardid"}, new String[]{cardId}, "");
        try {
            return row.moveToFirst() ? row.getString(0) : "(no row)";
        } finally {
            row.close();
        }
    }

    private static List<Field> stored() {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : Card.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !NOT_STORED.contains(field.getName())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
