package com.pellezo.card.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.card.EditNameActivity;
import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.network.CardService;
import com.pellezo.card.service.MatchService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base of the card-holder tests: a user signed up once per class and logged in on the login screen;
 * cards typed in on the app's add-card screens; the services the screens start run as the system
 * runs them; a few looks at the views and at the server's copy of a card (through the app's calls).
 */
public abstract class CardsTestCase extends ServerTestCase {
    private static final Set<String> sSignedUp = new HashSet<String>();
    private static ServiceController<MessageService> sService;

    /**
     * Each test is a fresh start of the app (the base makes the database anew): no group is chosen, as
     * after a log-out (LogoutDialog).
     */
    @Before
    public void freshStart() {
        sService = null;
        GroupManageActivity.initGroup();
    }

    /** Signs the number up (once per class) and logs in; returns the intent of the main screen. */
    protected static Intent login(String mobile) throws Exception {
        if (sSignedUp.add(server.getHostSetting() + mobile)) {
            signUp(mobile, "secret");
        }
        return logIn(mobile, "secret");
    }

    /**
     * Waits as long as a user between two taps: buttons guarded by Tool.isFastDoubleClick (login,
     * import, ...) drop a tap that comes within a second of the last one they let through (the login's).
     */
    protected static void nextTap() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field last = Tool.class.getDeclaredField("sLastClickTime");
                last.setAccessible(true);
                return System.currentTimeMillis() - last.getLong(null) > 1000;
            }
        });
    }

    protected static String userId() {
        return UserSharePreferences.getId();
    }

    /** Adds a card as a user types it in (add card, "enter by hand", name screen, fields, save). */
    protected static Card typeCard(String lastName, String firstName, String mobile, String company) {
        return typeCard(openNewCard(), lastName, firstName, mobile, company);
    }

    /** Types the card into the new-card screen (name screen, fields) and saves it. */
    protected static Card typeCard(final EditNewCardActivity edit, String lastName, String firstName, String mobile,
            String company) {
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        typeName(edit, lastName, firstName);
        setField(list, "手机", mobile);
        setField(list, "公司", company);
        edit.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        return Cards.queryCardByCardid(edit, userId(), "", MainActivity.newCardId, false);
    }

    /** The add-card chooser's "enter by hand" row opens the new-card screen. */
    protected static EditNewCardActivity openNewCard() {
        AddCardTypeChooseActivity choose = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
        ((ViewGroup) choose.findViewById(R.id.layout)).getChildAt(1).performClick();
        Intent intent = Shadows.shadowOf(choose).getNextStartedActivity();
        return Robolectric.buildActivity(EditNewCardActivity.class, intent).setup().get();
    }

    /** The name row opens the name screen; its names come back into the edit screen. */
    protected static void typeName(Activity edit, String lastName, String firstName) {
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.listView);
        list.getChildAt(0).findViewById(R.id.valueLayout).performClick();
        Intent nameIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class, nameIntent).setup().get();
        ((TextView) name.findViewById(R.id.name1)).setText(lastName);
        ((TextView) name.findViewById(R.id.name2)).setText(firstName);
        name.onRightButtonClick(null);
        Shadows.shadowOf(edit).receiveResult(nameIntent, Shadows.shadowOf(name).getResultCode(),
                Shadows.shadowOf(name).getResultIntent());
    }

    /** Types a value into the row of an edit list that carries the label. */
    protected static void setField(ViewGroup list, String label, String value) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && label.contentEquals(name.getText())) {
                ((TextView) list.getChildAt(i).findViewById(R.id.edit)).setText(value);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** A card put into the user's holder on the server as the app's sync uploads a typed card. */
    protected static void serverHasCard(String lastName, String firstName, String company) throws Exception {
        Card card = new Card();
        card.lastName = lastName;
        card.firstName = firstName;
        card.name = lastName + firstName;
        card.company = company;
        card.cardID = lastName + firstName;
        card.setLocalCardId(card.cardID);
        card.setUserID(userId());
        card.setGroupID("1");
        HashMap<String, Object> values = card.getValueHashMap();
        values.put("source", "newedit");
        new CardService(SysConstants.EDIT_NEW_CARD, values, "POST", "JSON");
    }

    /** The server's copy of one of the user's cards (the app's card/get call), or null. */
    protected static JSONObject serverCard(String cardId) throws Exception {
        JSONObject answer = new JSONObject(PellezoCardApi.getCard(userId(), cardId).getJson());
        return "0".equals(answer.getString("status")) ? answer.getJSONObject("data").getJSONObject("card") : null;
    }

    /** The card as stored on the phone (by its local id, which stays after the server gives its own). */
    protected static Card storedCard(Card card) {
        return Cards.queryCardByCardid(RuntimeEnvironment.getApplication(), userId(), "", card.getLocalCardId(), true);
    }

    /**
     * Runs the services the app has started so far, as the system does (one MessageService, a start
     * command per start; MatchService as the IntentService it is), and lets MessageService work off its
     * queue; again while that starts more.
     */
    protected static void runServices() {
        for (int round = 0; round < 10; round++) {
            boolean started = false;
            Intent intent;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
                    if (sService == null) {
                        sService = Robolectric.buildService(MessageService.class, intent).create();
                    }
                    sService.withIntent(intent).startCommand(0, 1);
                    started = true;
                } else if (MatchService.class.getName().equals(intent.getComponent().getClassName())) {
                    // an IntentService: works the intent off on its own thread, then stops
                    Robolectric.buildService(MatchService.class, intent).create().startCommand(0, 1);
                }
            }
            if (!started) {
                return;
            }
            try {
                Field looper = MessageService.class.getDeclaredField("LOOPER");
                looper.setAccessible(true);
                Shadows.shadowOf((Looper) looper.get(sService.get())).idle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the given time pass on the main looper (tasks the screens post with a delay run). */
    protected static void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the button with the text on the dialog shown last (waits for it: some show after background work). */
    protected static void clickDialog(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
            }
        });
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text (or its nearest clickable parent). */
    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Waits until the activity shows the text. */
    protected static void waitShows(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity, text);
            }
        });
    }
}
