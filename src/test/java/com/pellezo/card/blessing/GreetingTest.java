package com.pellezo.card.blessing;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.CheckBlessActivity;
import com.pellezo.card.CheckBlessListActivity;
import com.pellezo.card.R;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Greetings and group messages: chosen for cards of the holder, sent, received as chat messages;
 * a greeting answered with one.
 */
public class GreetingTest extends PeopleTestCase {
    @Before
    public void exchange() throws Exception {
        exchangeCards();
    }

    @Test
    public void groupMessageAsksForItsTextAndReachesTheChosenCards() throws Exception {
        actAsHoldingB();
        final ChooseSendActivity choose = chooser(SendHelper.TYPE_GROUPMSG, null);
        ListView cards = choose.findViewById(R.id.card_person_list);
        cards.performItemClick(null, 0, 0);
        choose.findViewById(R.id.btn_send).performClick();
        editGreeting(choose, "Happy new year, everyone");
        // sent: the chooser closes with its result
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choose.isFinishing();
            }
        });

        assertEquals("Happy new year, everyone", receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_TEXT).getAsString("content"));
    }

    @Test
    public void sendingToNobodyIsRefused() {
        actAsHoldingB();
        ChooseSendActivity choose = chooser(SendHelper.TYPE_GROUPMSG, "Hello");
        choose.findViewById(R.id.btn_send).performClick();
        waitForToast(choose.getString(R.string.no_target_selected));
        assertEquals(null, Shadows.shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void greetingFromAChatIsAnsweredWithAGreeting() throws Exception {
        // A: the chat's greeting button, a template, its card, "send"
        actAsHoldingB();
        Intent toB = new Intent();
        toB.putExtra("targetid", sB);
        ChatActivity chat = open(ChatActivity.class, toB);
        sendGreeting(chat);

        // B opens it from the chat and answers with a greeting
        ContentValues greeting = receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_GREET);
        Intent toA = new Intent();
        toA.putExtra("targetid", sA);
        ChatActivity chatB = open(ChatActivity.class, toA);
        Intent check = tapGreetingRow(chatB, greeting);
        CheckBlessActivity received = open(CheckBlessActivity.class, check);
        received.findViewById(R.id.sendmorebless).performClick();
        Intent templates = Shadows.shadowOf(received).getNextStartedActivity();
        Intent reply = pickTemplate(templates);
        Shadows.shadowOf(received).receiveResult(templates, 1104, reply);
        Shadows.shadowOf(chatB).receiveResult(check, Shadows.shadowOf(received).getResultCode(),
                Shadows.shadowOf(received).getResultIntent());
        waitForLast(chatB);

        actAsHoldingB();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(sA, sB, MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY).size() > 0;
            }
        });
    }

    /**
     * A greeting of one of the server's templates (id 19): the receiver's phone fetches the template
     * (getGreet) and the page it shows, with the template's picture. The phone's own template list is
     * never fetched (MainActivity.getBlessList is off), so the greeting is sent as a phone holding the
     * template sends it (Chat: PellezoCardApi.sendGreet).
     */
    @Test
    public void greetingOfAServerTemplateShowsItsPicture() throws Exception {
        actAsHoldingB();
        PellezoCardApi.sendGreet(sA, "19", "Happy Mid-Autumn", null, 0, "", null, sB);
        ContentValues greeting = receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_GREET);
        Intent toA = new Intent();
        toA.putExtra("targetid", sA);
        open(CheckBlessActivity.class, tapGreetingRow(open(ChatActivity.class, toA), greeting));
        final File[] page = new File[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bless template = Blesses.queryBless(RuntimeEnvironment.getApplication(), sB, "19");
                page[0] = template == null ? null : new File(template.htmlLocalName);
                return page[0] != null && page[0].isFile();
            }
        });
        String html = new String(Files.readAllBytes(page[0].toPath()), "UTF-8");
        Matcher picture = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        assertTrue(picture.find());
        assertNotNull(ImageIO.read(new File(page[0].getParentFile(), picture.group(1))));
    }

    /** A greeting's text with a backslash before an n, edited and saved, comes back unchanged to edit again. */
    @Test
    public void editedGreetingTextComesBackUnchanged() {
        actAsHoldingB();
        Intent toB = new Intent();
        toB.putExtra("targetid", sB);
        ChatActivity chat = open(ChatActivity.class, toB);
        chat.findViewById(R.id.chat_send_greeting).performClick();
        TemplateListActivity list = open(TemplateListActivity.class, Shadows.shadowOf(chat).getNextStartedActivity());
        ((GridView) list.findViewById(R.id.template_grid)).performItemClick(null, 0, 0);
        CheckBlessListActivity bless = open(CheckBlessListActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        bless.findViewById(R.id.bless_edit).performClick();
        editGreeting(bless, "Saved in C:\\new");
        bless.findViewById(R.id.bless_edit).performClick();
        BlessEditActivity again = open(BlessEditActivity.class, Shadows.shadowOf(bless).getNextStartedActivity());
        assertEquals("Saved in C:\\new", ((TextView) again.findViewById(R.id.ed_bless_content)).getText().toString());
    }

    /** The greeting editor that the screen has opened: types the text, saves, and hands the result back. */
    private void editGreeting(Activity from, String text) {
        Intent edit = Shadows.shadowOf(from).getNextStartedActivity();
        BlessEditActivity editor = open(BlessEditActivity.class, edit);
        ((TextView) editor.findViewById(R.id.ed_bless_content)).setText(text);
        editor.findViewById(R.id.btn_save).performClick();
        Shadows.shadowOf(from).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(),
                Shadows.shadowOf(editor).getResultIntent());
    }

    /** The chat's row of the received greeting opens it: the intent it starts, which carries the greeting. */
    private static Intent tapGreetingRow(ChatActivity chat, final ContentValues greeting) {
        final ListView rows = chat.findViewById(R.id.chat_list);
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    com.pellezo.card.entity.ChatMessage message =
                            (com.pellezo.card.entity.ChatMessage) rows.getAdapter().getItem(i);
                    if (message.getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
                            && greeting.getAsString("content").equals(message.getContent())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        waitForNextTap();
        row(rows, at[0]).findViewById(R.id.other_RelativeLayout).performClick();
        Intent check = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(greeting.getAsString("content"), check.getStringExtra("json"));
        return check;
    }

    /** Sends a greeting from the chat screen: greeting button, first template, its "send". */
    private void sendGreeting(ChatActivity chat) {
        chat.findViewById(R.id.chat_send_greeting).performClick();
        Intent templates = Shadows.shadowOf(chat).getNextStartedActivity();
        Shadows.shadowOf(chat).receiveResult(templates, 1104, pickTemplate(templates));
        waitForLast(chat);
    }

    /** The template list and the template's screen opened for a chat: the first one, sent. */
    private Intent pickTemplate(Intent templates) {
        TemplateListActivity list = open(TemplateListActivity.class, templates);
        GridView grid = list.findViewById(R.id.template_grid);
        grid.performItemClick(null, 0, 0);
        CheckBlessListActivity bless = open(CheckBlessListActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        bless.findViewById(R.id.sendchat).performClick();
        return Shadows.shadowOf(bless).getResultIntent();
    }

    /** Waits until the chat screen's last message is sent. */
    private static void waitForLast(ChatActivity chat) {
        final ListView list = chat.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                com.pellezo.card.entity.ChatMessage last = (com.pellezo.card.entity.ChatMessage)
                        list.getAdapter().getItem(list.getAdapter().getCount() - 1);
                return last.getStatus() == com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS.STATUS_SEND_SUCCESS;
            }
        });
    }

    /** The chooser as the main screen (group message) or a template's screen (greeting) opens it. */
    private ChooseSendActivity chooser(String type, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseSendActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("text", text);
        ChooseSendActivity choose = open(ChooseSendActivity.class, intent);
        waitForRows((ListView) choose.findViewById(R.id.card_person_list), 1);
        return choose;
    }

    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** B's phone: the letter list brings A's message of the kind. */
    private ContentValues receivedByB(final MESSAGE_MEDIA_TYPE type) {
        actAs(MOBILE_B);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(sB, sA, type).size() > 0;
            }
        });
        return received(sB, sA, type);
    }

    /** The last message of the kind in the user's chat with the target. */
    private static ContentValues received(String userId, String targetId, MESSAGE_MEDIA_TYPE type) {
        ContentValues found = new ContentValues();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI,
                null, "userid=? and targetid=? and mediatype=?", new String[] {userId, targetId,
                        String.valueOf(type.ordinal())}, "timestamp");
        while (cursor.moveToNext()) {
            DatabaseUtils.cursorRowToContentValues(cursor, found);
        }
        cursor.close();
        return found;
    }
}
