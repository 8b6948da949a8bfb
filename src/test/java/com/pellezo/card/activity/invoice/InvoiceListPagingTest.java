package com.pellezo.card.activity.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.yn.framework.review.YNListView;
import com.yn.framework.review.manager.YNController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The invoice list with more invoices than a page (20): YNListView asks for the next page when its
 * last row shows, until a page brings none; the list's footer refuses more than 20 invoices.
 */
public class InvoiceListPagingTest extends ServerTestCase {
    private static boolean sReady;

    @Before
    public void logInUserWith25Invoices() throws Exception {
        if (!sReady) {
            signUp("13800000502", "secret502");
        }
        logIn("13800000502", "secret502");
        if (!sReady) {
            // as another device would: the add request of the invoice screen, past the screen's limit
            InvoiceListActivity screen = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
            for (int i = 1; i <= 25; i++) {
                new YNController(screen).sendMessage(R.array.jw_add_invoice,
                        new String[]{"", "", "", "Invoice " + i, "", "", ""});
            }
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return calls("invoice/add") == 25;
                }
            });
            sReady = true;
        }
    }

    @Test
    public void theNextPageLoadsWhenTheLastRowShowsUntilOneIsEmpty() throws Exception {
        final YNListView rows = openList();
        assertEquals(20, rows.getSize());
        int before = calls("invoice/list");
        scrollToEnd(rows);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getSize() == 25;
            }
        });
        scrollToEnd(rows);
        final int asked = before + 2;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return calls("invoice/list") == asked;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(25, rows.getSize());
    }

    @Test
    public void theFooterRefusesMoreThan20Invoices() {
        YNListView rows = openList();
        rows.getOtherFooterView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("最多添加20张发票信息", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf((InvoiceListActivity) rows.getContext()).getNextStartedActivity());
    }

    private static YNListView openList() {
        final InvoiceListActivity list = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isProgressShow();
            }
        });
        return (YNListView) list.findViewById(R.id.invoicelistview);
    }

    private static void scrollToEnd(YNListView rows) {
        rows.setSelection(rows.getCount() - 1);
        rows.measure(480, 800);
        rows.layout(0, 0, 480, 800);
    }
}
