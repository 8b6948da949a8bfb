package com.pellezo.card.activity.card;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.AddRemarkActivity;
import com.pellezo.card.MapViewActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.home.MyCollectActivity;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.CardsTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The card detail screen and what it leads to: star, remark, edit, delete, the map of an address. */
public class CardDetailTest extends CardsTestCase {
    private Card mCard;
    private CardDetailNewActivity mDetail;

    @Before
    public void openUploadedCard() throws Exception {
        login("13810000021");
        mCard = typeCard("Li", "Lei", "13900002222", "Acme");
        runServices();
        mCard = storedCard(mCard);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailNewActivity.class);
        intent.putExtra("cardId", mCard.cardID);
        mDetail = Robolectric.buildActivity(CardDetailNewActivity.class, intent).setup().get();
        waitShows(mDetail, "Acme");
    }

    @Test
    public void starredCardIsListedWithStarredCards() {
        mDetail.findViewById(R.id.btn_collect).performClick();
        assertEquals(1, storedCard(mCard).getStart());
        MyCollectActivity starred = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        waitShows(starred, "LiLei");
    }

    @Test
    public void remarkIsSavedAndUploaded() throws Exception {
        saveRemark("met at the fair");
        assertEquals("met at the fair", ((TextView) mDetail.findViewById(R.id.remark)).getText().toString());
        runServices();
        assertEquals("met at the fair", serverCard(mCard.cardID).getString("desc"));
    }

    @Test
    public void remarkTypedAndUndoneLeavesOnBackKey() {
        saveRemark("met at the fair");
        // the note is typed on and taken back again, then the back key: "save it?" "Yes"
        final AddRemarkActivity remark = openRemark();
        TextView text = (TextView) remark.findViewById(R.id.addremark_ET);
        text.setText("met at the fair!");
        text.setText("met at the fair");
        remark.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog("Yes");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
    }

    @Test
    public void editedCardIsUploaded() throws Exception {
        final EditCardActivity edit = openEdit();
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        setField(list, "公司", "Globex");
        setField(list, "手机", "13900003333");
        edit.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        runServices();
        assertEquals("Globex", storedCard(mCard).getCompany());
        assertEquals("Globex", serverCard(mCard.cardID).getString("company"));
        assertEquals("13900003333", serverCard(mCard.cardID).getString("mobile"));
    }

    @Test
    public void birthdayWithTimeOpensTheDatePicker() {
        // a birthday stored with a time of day: its row's date picker opens at today
        ContentValues values = new ContentValues();
        values.put("birthday", "1990-05-12 08:30");
        mDetail.getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, "cardid = ?",
                new String[]{mCard.cardID});
        EditCardActivity edit = openEdit();
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && "生日".contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.edit).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DatePickerDialog && dialog.isShowing());
    }

    @Test
    public void cardDeletedOnEditScreenIsGoneEverywhere() throws Exception {
        EditCardActivity edit = openEdit();
        edit.findViewById(R.id.deleteCard).performClick();
        clickDialog("OK");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Card card = storedCard(mCard);
                return card == null || card.isDeleted();
            }
        });
        runServices();
        assertNull(storedCard(mCard));
        assertNull(serverCard(mCard.cardID));
    }

    @Test
    public void addressOpensInTheMapAppChosen() {
        // the detail's address row, "Show on map": the map screen with the address
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
        intent.putExtra("address", "39.9,116.4");
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        Shadows.shadowOf(map.getPackageManager()).installPackage(baidu);
        TextView apps = (TextView) map.findViewById(R.id.right);
        assertEquals(map.getString(R.string.mapapps), apps.getText().toString());
        apps.performClick();
        clickMenu("百度地图");
        assertEquals("com.baidu.BaiduMap", Shadows.shadowOf(map).getNextStartedActivity().getPackage());
    }

    /** The note screen from the detail: types the note, saves it, and hands the result back to the detail. */
    private void saveRemark(String note) {
        final AddRemarkActivity remark = openRemark();
        ((TextView) remark.findViewById(R.id.addremark_ET)).setText(note);
        remark.findViewById(R.id.addremark_finish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
        Shadows.shadowOf(mDetail).receiveResult(remark.getIntent(), Shadows.shadowOf(remark).getResultCode(),
                Shadows.shadowOf(remark).getResultIntent());
    }

    private AddRemarkActivity openRemark() {
        mDetail.findViewById(R.id.layout_remark).performClick();
        Intent intent = Shadows.shadowOf(mDetail).getNextStartedActivity();
        return Robolectric.buildActivity(AddRemarkActivity.class, intent).setup().get();
    }

    private EditCardActivity openEdit() {
        mDetail.findViewById(R.id.edit_card).performClick();
        Intent intent = Shadows.shadowOf(mDetail).getNextStartedActivity();
        final EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        waitShows(edit, "Acme");
        return edit;
    }
}
