package com.pellezo.card.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ForceUpdateDialog;
import com.yn.framework.data.UserSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The extras of the card holder's main screen (MainExtraController): the version check at its start
 * with the update offer (ForceUpdateDialog), the sort menu (CardSortFloatWindow) and the "more" menu
 * (MainRightMenuFunctionFloatWindow).
 */
public class MainExtraTest extends ServerTestCase {
    private static boolean sSignedUp;
    private Intent mNext;

    @Before
    public void logInUser() throws Exception {
        if (!sSignedUp) {
            signUp("13800000503", "secret503");
            sSignedUp = true;
        }
        mNext = logIn("13800000503", "secret503");
    }

    @Test
    public void anOptionalUpdateIsOfferedAndCanBeClosed() throws Exception {
        server.setRelease("5.10", "Faster scanning", false);
        MainActivity main = openMain();
        ForceUpdateDialog dialog = waitForUpdateDialog();
        assertEquals("Version 5.10", text(dialog, R.id.title));
        assertEquals("Faster scanning", text(dialog, R.id.text));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aForcedUpdateCanOnlyBeTakenAndOpensTheStore() {
        server.setRelease("6.0", "Required", true);
        MainActivity main = openMain();
        ForceUpdateDialog dialog = waitForUpdateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.update).performClick();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void theSameVersionIsOfferedNothing() throws Exception {
        server.setRelease("5.2", "Current", false);
        openMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return calls("app/version") > 0;
            }
        });
        ShadowLooper.idleMainLooper();
        assertNull(updateDialog());
    }

    @Test
    public void theSortMenuKeepsTheChosenOrder() {
        MainActivity main = openMain();
        main.findViewById(R.id.sortType).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((RadioButton) menu.getContentView().findViewById(R.id.rb_name)).isChecked());
        menu.getContentView().findViewById(R.id.rb_time).performClick();
        assertFalse(menu.isShowing());
        assertEquals(2, PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1));

        openMain().findViewById(R.id.sortType).performClick();
        menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((RadioButton) menu.getContentView().findViewById(R.id.rb_time)).isChecked());
    }

    @Test
    public void theMoreMenuOpensTheMergeOnceTheDuplicatesAreCounted() {
        final MainActivity main = openMain();
        // while a count runs (the holder starts several) the entry only says so; tapped again after it
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                main.findViewById(R.id.moreOperation).performClick();
                PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                menu.getContentView().findViewById(R.id.sameCard).performClick();
                assertFalse(menu.isShowing());
                next[0] = Shadows.shadowOf(main).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(CombineSameCardNewActivity.class.getName(), next[0].getComponent().getClassName());
    }

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, mNext).setup().get();
    }

    private static ForceUpdateDialog waitForUpdateDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateDialog() != null;
            }
        });
        return updateDialog();
    }

    /**
     * The update offer on the screen, or null. Not just the latest dialog: the holder's first card query
     * shows its progress dialog (RoundProgressDialog) from another thread, before or after the offer.
     */
    private static ForceUpdateDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ForceUpdateDialog && dialog.isShowing()) {
                return (ForceUpdateDialog) dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
