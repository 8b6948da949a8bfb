/*
 * Builds the card lists shown for one group, reading the local card table either through the
 * content provider or through raw SQL on a Cards helper. getCards sends the "-101" group to the
 * new-card query and every other id to the group query. The group query honours the
 * MAIN_LIST_SORT_TYPE preference, splits alphabetic and other names into two merged queries, and
 * collects section letters while it reads rows. Both paths return a NewCardController.Info holding
 * the cards and their letters.
 */
package com.pellezo.card.controller.newcard;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组名片
 */
public class GroupCardController extends YNController {
    private long mTime;
    private Cards mCardSQL;


    public GroupCardController(YNCommonActivity activity) {
        super(activity);
        mTime = 0;
        mCardSQL = new Cards();
    }

    /**
     * 根据Groupid查询名片
     *
     * @param groupid 分组ID，"-101" 表示新名片
     */
    public NewCardController.Info getCards(String groupid, String str) {
        // TextUtils.equals tolerates a null groupid, so only the exact string "-101" takes the
        // new-card path.
        if (TextUtils.equals("-101", groupid)) {
            return getNewCard(str);
        } else {
            return getNewCard(groupid, str);
        }
    }

    /**
     * 获取新名片 联系人列表
     *
     * @param args @return Cursor 返回游标
     */
    public Cursor getNewCards(Object[] args) {
        String arg = "";
        // Only the first element is used; with no usable argument arg stays "", so each like
        // clause becomes '%%' and matches any non-null value.
        if (args != null && !(args.length == 0) && !StringUtil.isEmpty(args[0])) {
            // 转义单引号，避免破坏 SQL 字符串
            arg = args[0].toString().replace("'", "''");
        }

        // The user id and sync value go in as ? arguments, but the search text is spliced into the
        // SQL, which is why quotes are doubled above.
        String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and isnew ='1' and targetId!='0' " +
                "and (company like '%" + arg + "%' or companyindex like '%" + arg + "%' or mobile like '%" + arg + "%' or fax like '%" + arg +
                "%' or phoneCompany like '%" + arg + "%' or remark like '%" + arg + "%' or position like '%" + arg + "%' or email like '%" + arg
                + "%' or nameindex like '%" + arg + "%'  or username like '%" + arg + "%') ";
        // Aliases the first character of nameindex as letter, the column that section code reads.
        String SUB_STR = "SUBSTR(nameindex,1,1) letter";
        String[] selectionArgs = new String[]{PreferenceWrapper.getUserId(), "4"};
        // Two extra slots after the display columns hold the letter expression and imageid.
        String[] newProjection = new String[Card.DISPLAY_COLUMNS.length + 2];
        System.arraycopy(Card.DISPLAY_COLUMNS, 0, newProjection, 0,
                Card.DISPLAY_COLUMNS.length);
        newProjection[Card.DISPLAY_COLUMNS.length] = SUB_STR;
        newProjection[Card.DISPLAY_COLUMNS.length + 1] = "imageid";
        // Preference value 3 sorts by company index, 2 by date newest first, and anything else,
        // including the default 1, by name index.
        int order = PreferenceWrapper.get(UserSharePreferences.getId(),
                "MAIN_LIST_SORT_TYPE",
                1);
        String sortOrder = "nameindex";
        if (order == 3) {
            sortOrder = "companyindex";
        } else if (order == 2) {
            sortOrder = "dateline desc";
        }
        // The caller receives the open cursor and is responsible for closing it.
        return mActivity.getContentResolver().query(
                JwProvider.CARD_CONTENT_URI, newProjection, selection,
                selectionArgs, sortOrder);
    }



    /**
     * 获得新接收到的名片数据
     * （此处的名片属于 分组内名片）
     *
     * @param str 搜索条件
     * @return 返回名片的信息对象
     * @see com.pellezo.card.controller.newcard.NewCardController.Info
     */
    private NewCardController.Info getNewCard(String str) {
        // 转义单引号，避免破坏 SQL 字符串
        String s = str == null ? null : str.replace("'", "''");
        String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and isnew ='1' and targetId!='0' " +
                "and (company like '%" + s + "%' or companyindex like '%" + s + "%' or mobile like '%" + s + "%' or fax like '%" + s +
                "%' or phoneCompany like '%" + s + "%' or remark like '%" + s + "%' or position like '%" + s + "%' or email like '%" + s
                + "%' or nameindex like '%" + s + "%'  or username like '%" + s + "%') ";
        String SUB_STR = "SUBSTR(nameindex,1,1) letter";
        String[] selectionArgs = new String[]{PreferenceWrapper.getUserId(), "4"};
        String[] newProjection = new String[Card.DISPLAY_COLUMNS.length + 2];
        System.arraycopy(Card.DISPLAY_COLUMNS, 0, newProjection, 0,
                Card.DISPLAY_COLUMNS.length);
        newProjection[Card.DISPLAY_COLUMNS.length] = SUB_STR;
        newProjection[Card.DISPLAY_COLUMNS.length + 1] = "imageid";
        // This path always sorts newest first, ignoring the sort preference.
        String sortOrder = "dateline desc";
        Cursor cursor = mActivity.getContentResolver().query(
                JwProvider.CARD_CONTENT_URI, newProjection, selection,
                selectionArgs, sortOrder);

        List<Card> cards = new ArrayList<Card>();
        // Stays empty here, so this Info carries no section letters.
        ArrayList<String> letter = new ArrayList<String>();

        // Each row becomes one Card; no section title rows are added.
        while (cursor.moveToNext()) {
            // 封装名片数据
            Card card = Card.displayCursor2Card(cursor);
            cards.add(card);
        }
        if (cursor != null) {
            cursor.close();
        }

        return new NewCardController.Info(cards, letter);
    }

    /**
     * 获得新接收到的名片数据
     * （此处的名片属于 分组内名片）
     *
     * @param groupid 传过来的分组ID
     * @param str     搜索条件
     * @return 返回名片的信息对象
     * @see com.pellezo.card.controller.newcard.NewCardController.Info
     */
    private NewCardController.Info getNewCard(String groupid, String str) {
        // 去掉单引号，避免破坏 SQL 字符串
        str = str.replaceAll("'", "");
        // Same preference mapping as getNewCards: 3 company, 2 date, else name.
        int order = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        String sortOrder = "nameindex";
        if (order == 3) {
            sortOrder = "companyindex";
        } else if (order == 2) {
            sortOrder = "dateline desc";
        }
        String sql = null;
        String whereA = " groupid = ";
        // Groups "0" and "1" are matched exactly; any other id is looked up inside a
        // comma-separated groupid column. Wrapping the column in commas matches whole ids only:
        // "3,12" becomes ",3,12,", which matches "%,12,%" but not "%,2,%".
        if (groupid.equals("0") || groupid.equals("1"))
            whereA += DatabaseUtils.sqlEscapeString(groupid);
        else
            whereA = "','||groupid||',' like " + DatabaseUtils.sqlEscapeString("%," + groupid + ",%");


        // Unlike the new-card queries, this one does not require isnew but adds middleresult<>1.
        String where = "userid=" + UserSharePreferences.getId() + " and issuccess='1' and "
                + "cardtype<>'1' and sync!=" + 4 + " and middleresult<>1 and ("
                + "company like '%" + str + "%' or companyindex like '%" + str + "%' or "
                + "mobile like '%" + str + "%' or fax like '%" + str + "%' or "
                + "phoneCompany like '%" + str + "%' or remark like '%" + str + "%' or "
                + "position like '%" + str + "%' or email like '%" + str + "%' or "
                + "nameindex like '%" + str + "%'  or username like '%" + str + "%') ";
        where = where + " and " + whereA;

        Cursor cursor = null;
        // For name or company order two queries run: rows whose letter is a to z, then all others,
        // so names starting with digits or symbols come after the alphabet.
        if (order != 2) {
            String column;
            column = Card.getDisplayColumns(sortOrder);
            sql = "select " + column + " from _pellezo_card where " + where + " And " +
                    "targetId <> '0' And letter >= 'a' And letter <= 'z'  order by " + sortOrder;
            SystemUtil.printlnInfo(sql);
            String sql2 = "select " + column + " from _pellezo_card where " + where + " And " +
                    "targetId <> '0' And (letter < 'a' or letter > 'z')  order by " + sortOrder;
            SystemUtil.printlnInfo(sql2);
            Cards cardSQL = new Cards();
            Cursor cursor1 = cardSQL.rawQuery(sql);
            Cursor cursor2 = cardSQL.rawQuery(sql2);
            // MergeCursor reads cursor1 to the end before cursor2, preserving that split.
            cursor = new MergeCursor(new Cursor[]{cursor1, cursor2});
        } else {
            String column;
            // Date order uses one query, so letters are not grouped together.
            column = Card.getDisplayColumns("");
            sql = "select " + column + " from _pellezo_card where " + where + " And " +
                    "targetId <> '0'  order by " + sortOrder;
            Cards cardSQL = new Cards();
            cursor = cardSQL.rawQuery(sql);
        }

        List<Card> cards = new ArrayList<Card>();
        ArrayList<String> letter = new ArrayList<String>();
        // Starts empty, so the first row always opens a section. A new section opens whenever a
        // row's letter differs from the previous row's.
        String lastEtter = null;
        while (cursor.moveToNext()) {
            // 封装名片数据
            Card card = Card.displayCursor2Card(cursor);
            String currentLetter = cursor.getString(cursor.getColumnIndex("letter"));
            // A lowercase first character is shifted to uppercase, e.g. 'm' is 109, 109 - 97 + 65
            // = 77, giving "M"; any other character becomes "#". An empty letter stays empty.
            if (currentLetter.length() != 0) {
                char fitstCharOfLetter = currentLetter.charAt(0);
                if (fitstCharOfLetter >= 'a' && fitstCharOfLetter <= 'z') {
                    currentLetter = "" + (char) (fitstCharOfLetter - 97 + 65);
                } else {
                    currentLetter = "#";
                }

            }
            // A letter is recorded only when it differs from the previous row's, so rows m, m, z
            // give [M, Z]; under date order a letter can recur, e.g. M, Z, M gives [M, Z, M].
            if (currentLetter.equals(lastEtter)) {
                lastEtter = currentLetter;
            } else {

                lastEtter = currentLetter;
                letter.add(lastEtter);
                // Only the first card of each run gets its nameindex overwritten with the section
                // letter; later cards keep their own value.
                card.setNameindex(lastEtter);
            }
            cards.add(card);
        }
        if (cursor != null) {
            cursor.close();
        }
        return new NewCardController.Info(cards, letter);
    }
}
