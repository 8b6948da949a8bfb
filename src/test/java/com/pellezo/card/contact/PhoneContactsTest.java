package com.pellezo.card.contact;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pellezo.card.ContactAddImportCardActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.SaveContactActivity;
import com.pellezo.card.activity.settings.SettingCurrencyActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.service.MatchService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cards and the phone's contacts: contacts imported as cards, a card saved as a contact. */
public class PhoneContactsTest extends CardsTestCase {
    private PhoneContacts mPhone;

    @Before
    public void phoneWithContacts() throws Exception {
        mPhone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        login("13810000081");
    }

    private static Card cardNamed(String name) {
        for (Card card : Cards.returnAllCard(RuntimeEnvironment.getApplication(), userId())) {
            if (name.equals(card.getAllName())) {
                return card;
            }
        }
        return null;
    }

    /**
     * The add-card chooser's "import phone contacts" row. The contacts are read, listed, then matched
     * (MatchService) and listed again; this waits until more than the given rows show and the loading box closes.
     */
    private ContactAddImportCardActivity openImport(final int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactAddImportCardActivity.class);
        intent.putExtra("from_main", true);
        ContactAddImportCardActivity screen = Robolectric.buildActivity(ContactAddImportCardActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runServices();
                return list.getAdapter() != null && list.getAdapter().getCount() > rows
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return screen;
    }

    @Test
    public void importedContactsBecomeUploadedCards() throws Exception {
        mPhone.add("Wei", "Tang", "13900008888", "Initech", "PM");
        ContactAddImportCardActivity screen = openImport(2);
        assertTrue(shows(screen, "TangWei"));
        // all come selected ("check all" would now deselect them)
        assertTrue(((CheckBox) screen.findViewById(R.id.btn_checkall)).isChecked());
        nextTap();
        screen.findViewById(R.id.btn_import).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runServices();
                return cardNamed("Wei Tang") != null;
            }
        });
        runServices();
        Card card = cardNamed("Wei Tang");
        assertEquals("Initech", card.getCompany());
        assertEquals("Initech", serverCard(card.cardID).getString("company"));
        assertEquals("13900008888", serverCard(card.cardID).getString("mobile"));
    }

    @Test
    public void uncheckedContactStaysUncheckedWhenTheMatchEnds() throws Exception {
        mPhone.add("Wei", "Tang", "13900008888", "Initech", "PM");
        mPhone.add("Li", "Sun", "13900007777", "Acme", "CEO");
        ContactAddImportCardActivity screen = openImport(3);
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        CheckBox checkAll = (CheckBox) screen.findViewById(R.id.btn_checkall);
        assertTrue(checkAll.isChecked());
        // the user unchecks the first contact
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, list.getItemIdAtPosition(2));
        assertFalse(checkAll.isChecked());
        // a later match ends and the list is loaded again
        final Object shown = list.getAdapter().getItem(2);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MatchService.ACTION_MATCH_FINISHED));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItem(2) != shown;
            }
        });
        assertFalse(checkAll.isChecked());
    }

    @Test
    public void cardIsSavedAsPhoneContact() throws Exception {
        Card card = typeCard("Bao", "Yu", "13900009999", "Acme");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailNewActivity.class);
        intent.putExtra("cardId", card.cardID);
        CardDetailNewActivity detail = Robolectric.buildActivity(CardDetailNewActivity.class, intent).setup().get();
        waitShows(detail, "Acme");
        detail.findViewById(R.id.save_tolocal).performClick();
        Cursor phone = mPhone.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        assertTrue(phone.moveToFirst());
        assertEquals("13900009999", phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        Cursor name = mPhone.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[]{phone.getString(phone.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID))}, null);
        boolean named = false;
        while (name.moveToNext()) {
            named |= "BaoYu".equals(name.getString(name.getColumnIndex("display_name")));
        }
        assertTrue(named);
        // the card now knows its contact
        assertEquals(phone.getString(phone.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)),
                storedCard(card).contactRawId);
    }

    @Test
    public void cardWithApostropheIsFoundInContacts() throws Exception {
        final Card card = typeCard("O'Hara", "Kim", "13900006666", "Acme");
        final long contact = mPhone.add("Kim", "O'Hara", "13900006666", null, null);
        // settings, "cards not saved to the phone's contacts": the cards are matched with the contacts
        SettingCurrencyActivity settings = Robolectric.buildActivity(SettingCurrencyActivity.class).setup().get();
        settings.findViewById(R.id.currency_unsave_card).performClick();
        Robolectric.buildActivity(SaveContactActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the card is stored unmatched ("-1") until the match has run
                return String.valueOf(contact).equals(storedCard(card).contactRawId);
            }
        });
    }
}
