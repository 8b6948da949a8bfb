package com.pellezo.card.activity.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.yn.framework.activity.BarView;
import com.yn.framework.data.JSON;
import com.yn.framework.review.YNListView;
import com.yn.framework.review.manager.YNController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Invoice titles: the list screen (InvoiceListActivity) and the add / review / edit screen
 * (EditInvoiceActivity), through the jw_*_invoice requests.
 */
public class InvoiceTest extends ServerTestCase {
    private static final String MOBILE = "13800000501";
    private static final String PASSWORD = "secret501";
    private static boolean sSignedUp;

    @Before
    public void logInUser() throws Exception {
        if (!sSignedUp) {
            signUp(MOBILE, PASSWORD);
            sSignedUp = true;
        }
        logIn(MOBILE, PASSWORD);
    }

    @Test
    public void addFromTheListFooterShowsTheInvoiceInTheList() {
        InvoiceListActivity list = openList();
        ((YNListView) list.findViewById(R.id.invoicelistview)).getOtherFooterView().performClick();
        Intent next = nextStarted(list);
        assertEquals("1", next.getStringExtra("type"));
        EditInvoiceActivity add = Robolectric.buildActivity(EditInvoiceActivity.class, next).setup().get();
        type(add, R.id.et_name, "Acme Trading");
        type(add, R.id.et_tax, "912345678901234");
        save(add);
        waitForTitle(add, R.string.jw_invoice_title);

        YNListView rows = (YNListView) openList().findViewById(R.id.invoicelistview);
        assertTrue(hasRow(rows, "invoiceTitle", "Acme Trading"));
        assertEquals("912345678901234", new JSON(row(rows, "Acme Trading")).getString("taxNo"));
    }

    @Test
    public void editingFromReviewSavesTheNewTitle() {
        EditInvoiceActivity screen = addInvoice("Old Title Co");
        save(screen); // review mode: the right button turns on editing
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_save),
                barRight(screen).getText().toString());
        type(screen, R.id.et_name, "New Title Co");
        save(screen);
        waitForTitle(screen, R.string.jw_invoice_title);

        YNListView rows = (YNListView) openList().findViewById(R.id.invoicelistview);
        assertTrue(hasRow(rows, "invoiceTitle", "New Title Co"));
        assertFalse(hasRow(rows, "invoiceTitle", "Old Title Co"));
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesTheRowAndTheInvoice() {
        addInvoice("Doomed Ltd");
        InvoiceListActivity list = openList();
        YNListView rows = (YNListView) list.findViewById(R.id.invoicelistview);
        int position = position(rows, "Doomed Ltd");
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(menu, "删除");
        final YNListView shown = rows;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hasRow(shown, "invoiceTitle", "Doomed Ltd");
            }
        });
        assertFalse(hasRow((YNListView) openList().findViewById(R.id.invoicelistview), "invoiceTitle", "Doomed Ltd"));
    }

    @Test
    public void deletingAnInvoiceGoneFromTheServerToastsTheServersMessageAndKeepsTheRow() {
        addInvoice("Gone Elsewhere Ltd");
        InvoiceListActivity list = openList();
        YNListView rows = (YNListView) list.findViewById(R.id.invoicelistview);
        int position = position(rows, "Gone Elsewhere Ltd");
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // meanwhile another device deletes it
        final boolean[] deleted = new boolean[1];
        new YNController(new Object() {
            public void onDeleteInvoiceSuccess(String data) {
                deleted[0] = true;
            }
        }, list).sendMessage(R.array.jw_delete_invoice, new String[]{new JSON(rows.getItem(position)).getString("invoiceId")});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleted[0];
            }
        });
        clickText(menu, "删除");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No such invoice".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(hasRow(rows, "invoiceTitle", "Gone Elsewhere Ltd"));
    }

    @Test
    public void aRowOpensTheInvoiceInReviewMode() {
        addInvoice("Review Me Inc");
        InvoiceListActivity list = openList();
        YNListView rows = (YNListView) list.findViewById(R.id.invoicelistview);
        int position = position(rows, "Review Me Inc");
        rows.performItemClick(null, position, position);
        EditInvoiceActivity review = Robolectric.buildActivity(EditInvoiceActivity.class, nextStarted(list)).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jw_invoice_title), barTitle(review));
        assertFalse(review.findViewById(R.id.et_name).isEnabled());
        assertEquals("Review Me Inc", ((TextView) review.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void saveStaysOffUntilNameAndTaxNumberAreValid() {
        EditInvoiceActivity add = openAdd();
        type(add, R.id.et_name, "Short Tax Ltd");
        type(add, R.id.et_tax, "12345678901234"); // 14 characters: one short
        save(add);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jw_add_invoice), barTitle(add));
        type(add, R.id.et_tax, "");
        type(add, R.id.et_name, "");
        save(add);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jw_add_invoice), barTitle(add));
        type(add, R.id.et_name, "No Tax Ltd"); // an empty tax number is allowed
        save(add);
        waitForTitle(add, R.string.jw_invoice_title);
    }

    @Test
    public void leavingAnEditAsksFirstAndReviewLeavesAtOnce() {
        EditInvoiceActivity add = openAdd();
        type(add, R.id.et_name, "Half Typed Ltd");
        add.onBackPressed();
        assertFalse(add.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出此次编辑？", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消: stays
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertFalse(add.isFinishing());
        add.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确定
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());

        EditInvoiceActivity review = addInvoice("Left Alone Ltd");
        review.onBackPressed();
        assertTrue(review.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static InvoiceListActivity openList() {
        InvoiceListActivity list = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        final InvoiceListActivity shown = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.isProgressShow();
            }
        });
        return list;
    }

    private static EditInvoiceActivity openAdd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInvoiceActivity.class);
        intent.putExtra("type", "1");
        return Robolectric.buildActivity(EditInvoiceActivity.class, intent).setup().get();
    }

    private static EditInvoiceActivity addInvoice(String title) {
        EditInvoiceActivity add = openAdd();
        type(add, R.id.et_name, title);
        save(add);
        waitForTitle(add, R.string.jw_invoice_title);
        return add;
    }

    private static void type(EditInvoiceActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void save(EditInvoiceActivity screen) {
        ((View) barRight(screen).getParent()).performClick();
    }

    private static TextView barRight(EditInvoiceActivity screen) {
        return bar(screen).getRightTextView();
    }

    private static String barTitle(EditInvoiceActivity screen) {
        return bar(screen).getTitle().getText().toString();
    }

    /** The screen's title bar: the first view of its content. */
    private static BarView bar(EditInvoiceActivity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        return (BarView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void waitForTitle(final EditInvoiceActivity screen, final int title) {
        final String text = RuntimeEnvironment.getApplication().getString(title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(barTitle(screen));
            }
        });
    }

    private static String row(YNListView rows, String title) {
        return rows.getItem(position(rows, title));
    }

    private static int position(YNListView rows, String title) {
        for (int i = 0; i < rows.getSize(); i++) {
            if (title.equals(new JSON(rows.getItem(i)).getString("invoiceTitle"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean hasRow(YNListView rows, String key, String value) {
        for (int i = 0; i < rows.getSize(); i++) {
            if (value.equals(new JSON(rows.getItem(i)).getString(key))) {
                return true;
            }
        }
        return false;
    }

    private static void clickText(PopupWindow menu, String text) {
        ArrayList<View> found = new ArrayList<View>();
        menu.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
