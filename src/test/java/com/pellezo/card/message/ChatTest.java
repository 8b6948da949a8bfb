package com.pellezo.card.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.ChatSendCardActivity;
import com.pellezo.card.entity.LocalImageItem;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.dao.ChatMessages;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.PhotoViewActivity;
import com.pellezo.card.TranspondToContactActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.ResponseMessageBean;
import com.pellezo.card.tool.DownLoad;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chatting with a card owner: messages sent from the chat screen, received through the letter list
 * and through the instant messaging, read, deleted; sending that fails.
 */
public class ChatTest extends PeopleTestCase {
    @Before
    public void exchange() throws Exception {
        exchangeCards();
    }

    @Test
    public void textFromTheCardDetailReachesTheOtherAndIsReadThere() {
        actAsHoldingB();
        CardDetailNewActivity detail = openCardDetail(sCardB, "Bob");
        waitForNextTap();
        detail.findViewById(R.id.btn_layout_bottom_first).performClick();
        ChatActivity chat = open(ChatActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        send(chat, "Hello Bob");
        final ChatMessage sent = message(chat, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.getStatus() == MESSAGE_STATUS.STATUS_SEND_SUCCESS;
            }
        });

        // B: the letter list brings it; the message list shows the chat with its latest message unread
        actAs(MOBILE_B);
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals("Ann", ((TextView) row(list, 1).findViewById(R.id.item_username)).getText().toString());
        assertEquals("Hello Bob", ((TextView) row(list, 1).findViewById(R.id.chat_content)).getText().toString());
        assertNotEquals("0", DaoBase.queryUnReadCount(sB, sA));
        list.performItemClick(null, 1, 1);
        ChatActivity read = open(ChatActivity.class, Shadows.shadowOf(messages).getNextStartedActivity());
        ListView conversation = read.findViewById(R.id.chat_list);
        assertEquals("Hello Bob", message(read, conversation.getAdapter().getCount() - 1).getContent());
        assertEquals("0", DaoBase.queryUnReadCount(sB, sA));
        // the server keeps it read too: B's letters, as another phone of B pulls them
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ResponseMessageBean> letters = PellezoCardApi.obtainOfflineMessage(sB, 0, 50).getData().getLetters();
                for (int i = 0; letters != null && i < letters.size(); i++) {
                    if ("Hello Bob".equals(letters.get(i).getBody())) {
                        return "1".equals(letters.get(i).getReadFlag());
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void pictureOpenedLargeFitsTheScreen() throws Exception {
        // a wide picture on the server (the app's upload of a chat picture)
        asUser(sA);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        String url = PellezoCardApi.uploadChatImage(sA, file);
        // opened as a tap on an avatar opens it (a contact's detail, the secretary's chat)
        Activity host = open(Activity.class, null);
        PhotoViewActivity.start(host, url, "0", null);
        final PhotoViewActivity viewer = open(PhotoViewActivity.class, Shadows.shadowOf(host).getNextStartedActivity());
        final ImageView photo = viewer.findViewById(R.id.photo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.getString(R.string.loadingcompleted).contentEquals(
                        ((TextView) viewer.findViewById(R.id.text_loading)).getText()) && photo.getWidth() > 0;
            }
        });
        RectF shown = new RectF(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
        photo.getImageMatrix().mapRect(shown);
        assertEquals(photo.getWidth(), shown.width(), 1f);
        assertTrue(shown.height() <= photo.getHeight());
    }

    @Test
    public void pushedMessageShowsInTheOpenChat() throws Exception {
        actAs(MOBILE_B);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sB.equals(TIMManager.getInstance().getLoginUser());
            }
        });
        Intent intent = new Intent();
        intent.putExtra("targetid", sA);
        final ChatActivity chat = open(ChatActivity.class, intent);
        // A's phone sends a letter (the app's call, as A)
        String token = PreferenceWrapper.get("token", "");
        asUser(sA);
        assertEquals(0, PellezoCardApi.sendXmppMessage(sA, sB, "TEXT", "Are you there?", "0"));
        asUser(sB);
        PreferenceWrapper.put("token", token);
        PreferenceWrapper.commit();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(chat.<ListView>findViewById(R.id.chat_list), "Are you there?") >= 0;
            }
        });
    }

    @Test
    public void messageToSomeoneWhoIsNoUserFails() {
        actAs(MOBILE_A);
        Intent intent = new Intent();
        intent.putExtra("targetid", "999999");
        intent.putExtra("name", "Nobody");
        ChatActivity chat = open(ChatActivity.class, intent);
        send(chat, "Anyone?");
        final ChatMessage sent = message(chat, 0);
        final String failed = chat.getString(R.string.sendfail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(MESSAGE_STATUS.STATUS_SEND_FAIL, sent.getStatus());
    }

    /** A picture sent reaches the other as a file on the server; tapped in the chat it opens full size. */
    @Test
    public void pictureReachesTheOtherAndOpensFullSize() throws Exception {
        actAs(MOBILE_A);
        ChatActivity chat = chatWith(sB);
        File file = new File(chat.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        chat.findViewById(R.id.chat_send_picture).performClick();
        Intent choose = Shadows.shadowOf(chat).getNextStartedActivity();
        LocalImageItem image = new LocalImageItem();
        image.path = file.getAbsolutePath();
        ArrayList<LocalImageItem> images = new ArrayList<LocalImageItem>();
        images.add(image);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", images);
        Intent chosen = new Intent();
        chosen.putExtra("data", bundle);
        Shadows.shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, chosen);
        waitForSent(chat);

        ListView list = chat.findViewById(R.id.chat_list);
        View sent = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        sent.findViewById(R.id.my_RelativeLayout).performClick();
        final SeePhotoActivity photo = open(SeePhotoActivity.class, nextStarted(chat));
        final ImageView shown = photo.findViewById(R.id.photo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // a tap on the picture closes it
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(photo.isFinishing());

        byte[] served = read(receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_IMAGE).getAsString("content"));
        assertEquals(40, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void voiceHeldForASecondReachesTheOther() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        actAs(MOBILE_A);
        final ChatActivity chat = chatWith(sB);
        View voice = holdToTalk(chat);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        final long pressed = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - pressed > 1300;
            }
        });
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.<ListView>findViewById(R.id.chat_list).getAdapter().getCount() > 0;
            }
        });
        waitForSent(chat);

        ContentValues received = receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_AUDIO);
        assertEquals(Integer.valueOf(1), received.getAsInteger("audio_time"));
        assertEquals("RIFF", new String(read(received.getAsString("content")), 0, 4, "US-ASCII"));
    }

    @Test
    public void voiceLetGoAtOnceIsTooShortToSend() {
        ShadowAudioRecord.setSource(new Microphone());
        actAs(MOBILE_A);
        final ChatActivity chat = chatWith(sB);
        final View voice = holdToTalk(chat);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getString(R.string.recordertooshort).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ListView list = chat.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals(MESSAGE_MEDIA_TYPE.MEDIA_AUDIO, ((ChatMessage) list.getAdapter().getItem(i)).getMediatype());
        }
    }

    @Test
    public void cardChosenInTheChatReachesTheOther() throws Exception {
        String c = signUpWithCard("13900000003", "Cid", "Corp");
        String cardC = sLastCard;
        asUser(sA);
        PellezoCardApi.swapCard(sA, c, "-1", true, true, "", "", null);
        asUser(c);
        PellezoCardApi.swapCard(c, sA, "-1", true, true, "", "", null);
        actAs(MOBILE_A);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(Cards.queryCardByCardid(RuntimeEnvironment.getApplication(), sA, cardC).getStore());
            }
        });
        ChatActivity chat = chatWith(sB);
        chat.findViewById(R.id.chat_send_card).performClick();
        Intent choose = Shadows.shadowOf(chat).getNextStartedActivity();
        ChatSendCardActivity chooser = open(ChatSendCardActivity.class, choose);
        ListView cards = chooser.findViewById(R.id.sendcard_lv);
        waitForRows(cards, cards.getHeaderViewsCount() + 1);
        int row = -1;
        for (int i = cards.getHeaderViewsCount(); i < cards.getAdapter().getCount() && row < 0; i++) {
            if (((TextView) row(cards, i).findViewById(R.id.item_username)).getText().toString().contains("Cid")) {
                row = i;
            }
        }
        cards.performItemClick(null, row, row);
        Shadows.shadowOf(chat).receiveResult(choose, Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());
        waitForSent(chat);

        assertEquals(cardC, receivedByB(MESSAGE_MEDIA_TYPE.MEDIA_CARD).getAsString("cardid"));
        // B's phone keeps it as a card not in the holder
        Card kept = Cards.queryCardByCardid(RuntimeEnvironment.getApplication(), sB, cardC);
        assertEquals(cardC, kept.getCardID());
        assertEquals("false", kept.getStore());
    }

    @Test
    public void deletedMessageDoesNotComeBack() throws Exception {
        asUser(sA);
        assertEquals(0, PellezoCardApi.sendXmppMessage(sA, sB, "TEXT", "Delete me", "0"));
        actAs(MOBILE_B);
        final ChatActivity chat = chatWith(sA);
        final ListView list = chat.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the server's sequence comes with the letters' pull; the delete tells the server by it
                int at = position(list, "Delete me");
                return at >= 0 && ((ChatMessage) list.getAdapter().getItem(at)).getSequence() > 0;
            }
        });
        row(list, position(list, "Delete me")).findViewById(R.id.messagedetail_other).performLongClick();
        clickMenu(chat.getString(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (position(list, "Delete me") != -1) {
                    return false;
                }
                List<ResponseMessageBean> letters = PellezoCardApi.obtainOfflineMessage(sB, 0, 50).getData().getLetters();
                for (int i = 0; letters != null && i < letters.size(); i++) {
                    if ("Delete me".equals(letters.get(i).getBody())) {
                        return false;
                    }
                }
                return true;
            }
        });

        // B's next phone pulls the letters again: the deleted one is not among them
        asUser(sA);
        assertEquals(0, PellezoCardApi.sendXmppMessage(sA, sB, "TEXT", "Kept", "0"));
        actAs(MOBILE_B);
        final ChatActivity again = chatWith(sA);
        final ListView list2 = again.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(list2, "Kept") >= 0;
            }
        });
        assertEquals(-1, position(list2, "Delete me"));
    }

    @Test
    public void conversationDeletedFromTheListIsGone() throws Exception {
        asUser(sA);
        assertEquals(0, PellezoCardApi.sendXmppMessage(sA, sB, "TEXT", "Old news", "0"));
        actAs(MOBILE_B);
        MessageActivity messages = open(MessageActivity.class, null);
        final ListView list = messages.findViewById(R.id.list);
        waitForRows(list, 2);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        clickMenu(messages.getString(R.string.deletechat));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0", DaoBase.queryUnReadCount(sB, sA));
        Cursor left = messages.getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI, null,
                "userid=? and targetid=?", new String[] {sB, sA}, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    /** A page the assistant sends (a web message: "url|text") opens in the browser from the message list. */
    @Test
    public void assistantsPageOpensInTheBrowser() {
        actAs(MOBILE_B);
        ChatMessages.insert(RuntimeEnvironment.getApplication(), new ChatMessage(-1L, sB, "", "0",
                ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, MESSAGE_MEDIA_TYPE.MEDIA_HTML5, "http://127.0.0.1/news|News",
                System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_UNREAD, "", 0, null, null, null));
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = messages.findViewById(R.id.list);
        waitForRows(list, 2);
        int at = 1;
        while (!"News".equals(((TextView) row(list, at).findViewById(R.id.chat_content)).getText().toString())) {
            at++;
        }
        list.performItemClick(null, at, at);
        clickMenu(messages.getString(R.string.openwithbrowser));
        assertEquals("http://127.0.0.1/news", nextStarted(messages).getStringExtra("url"));
    }

    /** A message forwarded to a chat is sent there once, also when the screen is turned afterwards. */
    @Test
    public void forwardedMessageIsSentOnceWhenTheScreenTurns() {
        actAsHoldingB();
        ChatActivity chat = chatWith(sB);
        send(chat, "Pass it on");
        waitForSent(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        row(list, position(list, "Pass it on")).findViewById(R.id.messagedetail_my).performLongClick();
        clickMenu(chat.getString(R.string.transpond));
        TranspondToContactActivity pick = open(TranspondToContactActivity.class, nextStarted(chat));
        ListView people = pick.findViewById(R.id.contactsLV);
        waitForRows(people, people.getHeaderViewsCount() + 1);
        people.performItemClick(null, people.getHeaderViewsCount(), people.getHeaderViewsCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityController<ChatActivity> forwarded = Robolectric.buildActivity(ChatActivity.class, nextStarted(pick)).setup();
        try {
            waitForSent(forwarded.get());
            forwarded.recreate();
            waitForSent(forwarded.get());
            Cursor sent = chat.getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI, null,
                    "userid=? and targetid=? and content=?", new String[] {sA, sB, "Pass it on"}, null);
            assertEquals(2, sent.getCount());
            sent.close();
        } finally {
            forwarded.pause().stop().destroy();
        }
    }

    /** The card picker of the chat, left with its back button, closes. */
    @Test
    public void cardPickerLeftWithBackCloses() {
        actAs(MOBILE_A);
        ChatActivity chat = chatWith(sB);
        chat.findViewById(R.id.chat_send_card).performClick();
        ActivityController<ChatSendCardActivity> picker = Robolectric.buildActivity(ChatSendCardActivity.class,
                nextStarted(chat)).setup();
        picker.get().findViewById(R.id.chatcardback).performClick();
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
    }

    /** Switches the chat screen to holding to talk; returns the button once it is on the screen. */
    private static View holdToTalk(ChatActivity chat) {
        chat.findViewById(R.id.chat_mode).performClick();
        final View voice = chat.findViewById(R.id.chat_voice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voice.getWidth() > 0;
            }
        });
        return voice;
    }

    /** The chat screen with a user, as the message list opens it. */
    private ChatActivity chatWith(String targetId) {
        Intent intent = new Intent();
        intent.putExtra("targetid", targetId);
        return open(ChatActivity.class, intent);
    }

    /** Waits until the last message of the chat screen is sent. */
    private static void waitForSent(ChatActivity chat) {
        final ListView list = chat.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChatMessage last = (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
                return last.getStatus() == MESSAGE_STATUS.STATUS_SEND_SUCCESS;
            }
        });
    }

    /** B's phone: the letter list brings A's last message of the kind, as stored in the chat with A. */
    private ContentValues receivedByB(final MESSAGE_MEDIA_TYPE type) {
        actAs(MOBILE_B);
        final ContentValues found = new ContentValues();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                        ChatMessages.CHAT_MESSAGE_URI, null, "userid=? and targetid=? and mediatype=?",
                        new String[] {sB, sA, String.valueOf(type.ordinal())}, "timestamp");
                while (cursor.moveToNext()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, found);
                }
                cursor.close();
                return found.size() > 0;
            }
        });
        return found;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((ChatMessage) list.getAdapter().getItem(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The bytes a URL of the server serves. */
    @Test
    public void downloadThatFailsGivesNoPathOfTheOneBefore() throws Exception {
        File files = new File(server.getOutbox().getParentFile(), "files");
        files.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(files, "hello.amr"));
        out.write("hello".getBytes("US-ASCII"));
        out.close();
        String upload = server.getHostSetting().split("@@")[4] + "files/";
        DownLoad download = new DownLoad();
        download.DownloadFile(upload + "hello.amr");
        assertEquals(5, download.getFileSize());
        download.DownloadFile(upload + "gone.amr");
        assertEquals("", download.getPath());
        assertEquals(0, download.getFileSize());
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A microphone that hears a tone and delivers it as fast as it is spoken (8 kHz). */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = (short) (i % 16 < 8 ? 3000 : -3000);
            }
            try {
                Thread.sleep(sizeInShorts / 8);
            } catch (InterruptedException e) {
                return 0;
            }
            return sizeInShorts;
        }
    }

    private static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    /** The message at a position of the chat screen's list. */
    private static ChatMessage message(ChatActivity chat, int position) {
        return (ChatMessage) chat.<ListView>findViewById(R.id.chat_list).getAdapter().getItem(position);
    }
}
