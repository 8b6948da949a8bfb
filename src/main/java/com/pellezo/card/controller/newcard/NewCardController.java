/*
 * Serves the new-card list: getNewCard reads the current user's cards flagged new, sorted by name,
 * and interleaves a synthetic title card before each letter section. changeNewCard writes a card's
 * new flag and local source type back through a shared Cards helper. getNewCount counts new cards
 * on a background thread and reports the number on the main thread, throttled by the time stored
 * in mTime. Info is the shared result holder also returned by GroupCardController.
 */
package com.pellezo.card.controller.newcard;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新名片
 */
public class NewCardController extends YNController {

    private long mTime;
    private Cards mCardSQL;

    public NewCardController(YNCommonActivity activity) {
        super(activity);
        mTime = 0;
        mCardSQL = new Cards();
    }

    /**
     * 返回最新接收到的名片数据对象
     *
     * @return 返回名片的信息对象
     * @see com.pellezo.card.controller.newcard.NewCardController.Info
     */
    public Info getNewCard() {
        String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and isnew ='1' and targetId!='0'";
        String SUB_STR = "SUBSTR(nameindex,1,1) letter";
        String[] selectionArgs = new String[]{PreferenceWrapper.getUserId(), "4"};
        String[] newProjection = new String[Card.DISPLAY_COLUMNS.length + 2];
        System.arraycopy(Card.DISPLAY_COLUMNS, 0, newProjection, 0,
                Card.DISPLAY_COLUMNS.length);
        newProjection[Card.DISPLAY_COLUMNS.length] = SUB_STR;
        newProjection[Card.DISPLAY_COLUMNS.length + 1] = "imageid";

        // Ascending name order keeps equal first letters together, so each letter opens exactly
        // one section.
        String sortOrder = "nameindex asc";
        Cursor cursor = mActivity.getContentResolver().query(
                JwProvider.CARD_CONTENT_URI, newProjection, selection,
                selectionArgs, sortOrder);

        List<Card> cards = new ArrayList<Card>();
        ArrayList<String> letter = new ArrayList<String>();
        // Starting from "" means leading rows with an empty letter open no section and get no
        // title card.
        String lastEtter = "";
        while (cursor.moveToNext()) {
            // 封装名片数据
            Card card = Card.displayCursor2Card(cursor);
            String currentLetter = cursor.getString(cursor.getColumnIndex("letter"));
            if (currentLetter.length() != 0) {
                char fitstCharOfLetter = currentLetter.charAt(0);
                // Only a to z is uppercased; other characters keep their own value rather than
                // becoming "#".
                if (fitstCharOfLetter >= 'a' && fitstCharOfLetter <= 'z') {
                    currentLetter = "" + (char) (fitstCharOfLetter - 97 + 65);
                }
            }
            if (lastEtter.equals(currentLetter)) {
                lastEtter = currentLetter;
            } else {
                lastEtter = currentLetter;
                letter.add(lastEtter);

                // 字母分组标题项
                Card c = new Card();
                c.setNameindex(lastEtter);
                c.setName("title_@@@_tile");

                cards.add(c);
            }
            cards.add(card);
        }
        if (cursor != null) {
            cursor.close();
        }
        return new Info(cards, letter);
    }

    /**
     * 更新名片状态  根据ID更新isnew和localsourcetype
     *
     * @param card 传递一个名片数据对象
     */
    public void changeNewCard(Card card) {
        // Two separate updates run in this order: first the new flag, then the local source type.
        mCardSQL.updateIsNew(card);
        // 更新localsourceType
        mCardSQL.updateLocalSourceType(card);
    }

    /**
     * 获取新名片数量
     */
    public void getNewCount(final OnNewCardListener l) {
        // Calls arriving less than 200 ms after the last accepted one are dropped and their
        // listener is never called; calls at 0 ms and 150 ms run once, a third at 250 ms runs
        // again.
        final long time = new Date().getTime();
        if (time - mTime >= 200L) {
            mTime = time;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int count = getNewCardNum();
                    // Posting to the main looper makes onNew run on the UI thread even though the
                    // count is read in the background.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            l.onNew(count);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Static and using its own Cards, it applies the same filters as getNewCard and returns 0 when
     * no row comes back.
     */
    public static int getNewCardNum() {
        int num;
        num = 0;
        Cards cardSQL = new Cards();
        Cursor cursor = cardSQL
                .rawQuery("select count(1) num from _pellezo_card where userid='"
                        + PreferenceWrapper.getUserId() + "' and "
                        + "issuccess='1' and cardtype"
                        + " <> '1' and sync!=4 and "
                        + "isnew ='1' and targetId"
                        + " !='0'");
        if (cursor != null && cursor.moveToNext()) {
            num = StringUtil.parseInt(cursor.getString(cursor
                    .getColumnIndex("num")));
            cursor.close();
        }
        return num;
    }

    /**
     * 封装数据类 用来封装名片和名片的index
     */
    public static class Info {
        /**
         * Both fields are public and mutable; the lists passed in are stored as given.
         */
        public List<Card> cards;
        public ArrayList<String> letter;

        public Info(List<Card> cards, ArrayList<String> letter) {
            this.cards = cards;
            this.letter = letter;
        }
    }

    public interface OnNewCardListener {
        void onNew(int num);
    }

}
