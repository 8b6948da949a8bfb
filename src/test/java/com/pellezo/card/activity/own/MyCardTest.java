package com.pellezo.card.activity.own;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.card.UpdateCardRecordActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.activity.home.SearchCardActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.network.CardService;
import com.pellezo.card.widget.JwSearchBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user's own card: made, shown, changed; its QR code; another user scanning it; its update records. */
public class MyCardTest extends CardsTestCase {

    /** The text field of the row at the index on the "complete your information" form. */
    private static EditText field(PerfectInformationActivity form, int index) {
        return firstEditText(((ViewGroup) form.findViewById(R.id.information)).getChildAt(index));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An own card on the server as the app's sync uploads it (from another phone); returns its id. */
    private static String serverHasOwnCard(String lastName, String firstName, String company) throws Exception {
        Card card = new Card();
        card.lastName = lastName;
        card.firstName = firstName;
        card.company = company;
        card.position = "CEO";
        card.cardType = "1";
        card.setUserID(userId());
        return new CardService(SysConstants.REQUEST_UPLOAD_MY_CARD, card.getValueHashMap(), "POST", "JSON").getCardId();
    }

    private static void serverChangesOwnCard(String cardId, String company) throws Exception {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("userId", userId());
        values.put("cardId", cardId);
        values.put("cardType", "1");
        values.put("company", company);
        new CardService(SysConstants.REQUEST_UPDATE_CARD, values, "POST", "JSON");
    }

    @Test
    public void ownCardIsMadeUploadedAndShownWithItsQrCode() throws Exception {
        login("13810000061");
        PerfectInformationActivity form = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();
        assertEquals("13810000061", field(form, 1).getText().toString());
        field(form, 0).setText("ZhouJie");
        field(form, 2).setText("Initech");
        field(form, 3).setText("Engineer");
        form.findViewById(R.id.next).performClick();
        Intent intent = Shadows.shadowOf(form).getNextStartedActivity();
        final EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        edit.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        runServices();
        Card mine = Cards.returnMyCard(edit, userId());
        assertTrue("server id", android.text.TextUtils.isDigitsOnly(mine.cardID));
        JSONObject onServer = serverCard(mine.cardID);
        assertEquals("1", onServer.getString("cardType"));
        assertEquals("Initech", onServer.getString("company"));
        assertEquals("Engineer", onServer.getString("title"));

        MyContactDetailActivityNew me = Robolectric.buildActivity(MyContactDetailActivityNew.class).setup().get();
        waitShows(me, "Initech");
        final MyQRCodeActivity qr = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null;
            }
        });
        assertEquals("ZhouJie", ((TextView) qr.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void ownCardFormNeedsACompany() throws Exception {
        login("13810000062");
        PerfectInformationActivity form = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();
        field(form, 0).setText("ZhouJie");
        field(form, 3).setText("Engineer");
        form.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void changedOwnCardIsUploaded() throws Exception {
        Intent main = login("13810000063");
        String cardId = serverHasOwnCard("Qin", "Lan", "Hooli");
        // the first start of the home screen brings the own card from the server
        Robolectric.buildActivity(MainActivity.class, main).setup();
        final String id = cardId;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.equals(Cards.returnMyCard(RuntimeEnvironment.getApplication(), userId()).cardID);
            }
        });
        MyContactDetailActivityNew me = Robolectric.buildActivity(MyContactDetailActivityNew.class).setup().get();
        waitShows(me, "Hooli");
        me.findViewById(R.id.edit_card).performClick();
        Intent intent = Shadows.shadowOf(me).getNextStartedActivity();
        final EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        ViewGroup info = (ViewGroup) edit.findViewById(R.id.perfectInformationView);
        firstEditText(info.getChildAt(2)).setText("Pied Piper");
        edit.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        runServices();
        assertEquals("Pied Piper", serverCard(cardId).getString("company"));
    }

    @Test
    public void scannedQrCodeAddsThatUsersCardAndItsUpdateRecords() throws Exception {
        login("13810000064");
        final String owner = userId();
        final String cardId = serverHasOwnCard("Lu", "Xun", "Hooli");
        login("13810000065");
        // the camera screen hands what it decodes to a CameraController (any screen can host one)
        AddCardTypeChooseActivity screen = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
        // the text GenerateQRcode puts into the owner's QR code, as the camera reads it back
        assertTrue(new CameraController(screen).scanQrCode(WeixinUtil.formUrl(cardId, owner)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cardId.equals(Cards.queryCardByCardid(RuntimeEnvironment.getApplication(), userId(), cardId).cardID);
            }
        });
        Card got = Cards.queryCardByCardid(screen, userId(), cardId);
        assertEquals("LuXun", got.getAllName());
        assertEquals(owner, got.getTargetId());
        Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CardDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(cardId, detail.getStringExtra("cardId"));
        assertEquals("Hooli", serverCard(cardId).getString("company"));
        // it is one of the holder's cards, as one received in any other way (the search lists only those)
        SearchCardActivity search = Robolectric.buildActivity(SearchCardActivity.class).setup().get();
        ((JwSearchBar) search.findViewById(R.id.main_search_bar)).getEditText().setText("Hooli");
        pass(200);
        waitShows(search, "LuXun");

        login("13810000064");
        serverChangesOwnCard(cardId, "Pied Piper");
        login("13810000065");
        Intent records = new Intent(RuntimeEnvironment.getApplication(), UpdateCardRecordActivity.class);
        records.putExtra("id", cardId);
        final UpdateCardRecordActivity history = Robolectric.buildActivity(UpdateCardRecordActivity.class, records).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findContaining(history.getWindow().getDecorView(), "Pied Piper");
            }
        });
    }

    @Test
    public void ownQrCodeIsNotScanned() throws Exception {
        login("13810000066");
        String cardId = serverHasOwnCard("Ma", "Yun", "Hooli");
        AddCardTypeChooseActivity screen = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
        assertFalse(new CameraController(screen).scanQrCode(WeixinUtil.formUrl(cardId, userId())));
        ShadowLooper.idleMainLooper();
        assertEquals("当前为自己二维码名片", ShadowToast.getTextOfLatestToast());
    }

    private static boolean findContaining(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findContaining(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
