/*
 * Builds the cursors and the letter index behind the card-list screens, using raw SQL over the
 * _pellezo_card table. Every query is limited to the signed-in user's uploaded, successful cards
 * whose cardtype is not '1', plus the sync and middleresult filters. dealAllCards either returns
 * the cached full-list cursor, which queryCard builds, or runs a keyword search. dealLetter uses
 * the same filters to compute the row at which each initial starts and publishes the result
 * through setLetters. Both cursors are owned here and released by close. Select-all support reads
 * a cursor into mAllSelectMap on a background task, and a one-time pass per user rewrites group
 * ids that were saved with @@@ separators.
 */
package com.pellezo.card.controller.card;

import android.database.Cursor;
import android.database.MergeCursor;

import com.pellezo.card.activity.home.BatchCardActivity;
import com.pellezo.card.activity.home.CardExportActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.data.YNSharedPreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardOperationController {

    private OnQueryListener mOnQueryListener;

    private OnQueryCursorListener mOnQueryCursorListener;

    /**
     * Cursor from the latest keyword search. It is kept here so that close can release it.
     */
    private Cursor mQueryCursor;

    /**
     * Cached full-list cursor. dealAllCards reuses it when useCache is true, getSelectAllCard
     * reads it, and close releases it.
     */
    private Cursor mAllCardCursor;

    /**
     * Row count of mAllCardCursor, refreshed each time that cursor is replaced by dealAllCards or
     * setCursor.
     */
    private int mAllCount = 0;

    /**
     * Selected cards keyed by cardID. reSelectAllCard and getSelectAllCard rebuild it from
     * scratch, and a repeated cardID keeps the last row read.
     */
    private Map<String, Card> mAllSelectMap;

    private YNCommonActivity mActivity;

    private CardExportListView mListView;

    public static final int BATCH_OPERATION = 1;

    /**
     * Extra condition appended after the other filters of the full-list and search queries, but
     * not the letter-count queries. It stays empty unless the BATCH_OPERATION constructor sets it,
     * so a non-empty value must start with And.
     */
    private String mIsAllNum = "";

    /**
     * DAO created lazily by dealAllCards and used for searches and for the date-sorted list.
     */
    private Cards mCards;

    /**
     * Letter index produced by dealLetter: initials in list order, and the row at which each
     * initial starts.
     */
    private ArrayList<String> mLetters;

    private Map<String, Integer> mLetterMap;

    public CardOperationController() {

    }

    /**
     * Only BATCH_OPERATION changes anything; any other flag leaves the extra condition empty.
     */
    public CardOperationController(int flag) {
        if (flag == BATCH_OPERATION) {
            mIsAllNum = "And cardid + 0 = cardid";
        }
    }

    public CardOperationController(YNCommonActivity activity) {
        mActivity = activity;
    }

    public void setActivity(YNCommonActivity activity) {
        mActivity = activity;
    }

    public void setListView(CardExportListView listView) {
        mListView = listView;
    }

    /**
     * Search entry point with no group filter and the cache allowed. An empty keyword array yields
     * the cached full list.
     */
    public Cursor dealAllCards(Object[] keywords) {
        return dealAllCards("", keywords, true);
    }

    /**
     * With no usable keywords[0], returns the group's full list, served from the cache when
     * allowed. Otherwise runs a fresh LIKE search over ten columns. Only keywords[0] is ever read.
     */
    public Cursor dealAllCards(String groupId, Object[] keywords, boolean useCache) {
        String groupSql = "";
        if (mCards == null) {
            mCards = new Cards();
        }
        //设置显示当前分组下卡片
        if (!StringUtil.isEmpty(groupId)) {
            // Group "1" is compared exactly. Any other id is matched inside the comma list:
            // groupid "3,12" becomes ",3,12,", which matches "%,12,%" but not "%,2,%".
            if ("1".equals(groupId))
                groupSql = "groupid = 1";
            else
                groupSql = "','||groupid||',' like '%," + groupId.replace("'", "''") + ",%'";
        }
        // sortType and sortOrder both come from the same stored preference, which defaults to 1,
        // that is, nameindex order.
        int sortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        Cursor cursor;
        String sortOrder = getSortType();
        if (keywords == null || keywords.length == 0 || StringUtil.isEmpty(keywords[0])) {
            //重新查询DB不排序
            if (!useCache || mAllCardCursor == null || mAllCardCursor.isClosed()) {
                cursor = queryCard(sortOrder, sortType, groupSql);
                // The listener sees each freshly queried cursor, never a cached one.
                if (mOnQueryCursorListener != null)
                    mOnQueryCursorListener.onQueryCursor(cursor);
                mAllCardCursor = cursor;
                mAllCount = cursor.getCount();
            } else {
                cursor = mAllCardCursor;
            }
        } else {
            //搜索界面，通过传入Columns获取关键字的搜索结果
            StringBuilder sColumns = new StringBuilder();
            String keyword = keywords[0].toString();
            String[] displayColumns = Card.DISPLAY_COLUMNS;
            for (String column : displayColumns) {
                sColumns.append(column).append(",");
            }
            String groupString = "";
            if (!StringUtil.isEmpty(groupSql)) {
                groupString = " and " + groupSql + " ";

            }
            // Doubling single quotes keeps a keyword such as a'b inside its SQL string literal,
            // where it becomes a''b.
            keyword = keyword.replaceAll("'", "''");
            // Drops the comma left after the last column.
            sColumns = new StringBuilder(sColumns.substring(0, sColumns.length() - 1));
            // Unlike the full list, the search is a single query ordered by sortOrder and is not
            // split by letter.
            String companyselect = "select " + sColumns + " from _pellezo_card where userid=" + UserSharePreferences.getId()
                    + " and isupload='1' and issuccess='1'"
                    + " and cardtype<>'1'"
                    + " and sync!=4"
                    + " and middleresult<>1"
                    + " and  targetId != '0'"
                    + " and (company like '%" + keyword + "%'"
                    + " or companyindex like '%" + keyword + "%'"
                    + " or mobile like '%" + keyword + "%'"
                    + " or fax like '%" + keyword + "%'"
                    + " or phoneCompany like '%" + keyword + "%'"
                    + " or remark like '%" + keyword + "%'"
                    + " or position like '%" + keyword + "%'"
                    + " or email like '%" + keyword + "%'"
                    + " or nameindex like '%" + keyword + "%'"
                    + "  or username like '%" + keyword + "%') "
                    + groupString + mIsAllNum
                    + " order by " + sortOrder;
            cursor = mCards.rawQuery(companyselect);
            // The caller receives this same object, so it becomes unusable once close runs.
            mQueryCursor = cursor;
        }
        return cursor;
    }

    /**
     * Builds the letter index with positions counted from 0.
     */
    public void getLetter(String groupId) {
        getLetter(groupId, 0);
    }

    /**
     * addNum shifts every position in the letter map. As in dealAllCards, group "1" is matched
     * by equality.
     */
    public void getLetter(String groupId, int addNum) {
        int sortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        String groupSql = "";
        if (!StringUtil.isEmpty(groupId)) {
            if ("1".equals(groupId))
                groupSql = "groupid = 1";
            else
                groupSql = "','||groupid||',' like '%," + groupId.replace("'", "''") + ",%'";
        }
        // For the date sort (type 2), dealLetter computes nothing and the previous letters stay in
        // place.
        dealLetter(sortType, getSortType(), groupSql, addNum);
    }

    /**
     * Maps the stored sort type to an ORDER BY clause: 3 gives companyindex, 2 gives dateline
     * desc, and every other value gives nameindex.
     */
    private String getSortType() {
        int sortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        String sortOrder = "nameindex";
        if (sortType == 3) {
            sortOrder = "companyindex";
        } else if (sortType == 2) {
            sortOrder = "dateline desc";
        }
        return sortOrder;
    }

    /**
     * Rebuilds mAllSelectMap from the activity's background cursor. It then marks every card
     * selected in the list view except those in the adapter's remove map, and finally calls l with
     * null.
     */
    public void reSelectAllCard(final OnQueryListener l) {
        YNAsyncTask<Void, Void, Map<String, Card>> asyncTask = new YNAsyncTask<Void, Void, Map<String, Card>>() {
            @Override
            protected Map<String, Card> doInBackground(Void... params) {
                Cursor cursor;
                // mActivity must be a BatchCardActivity or a CardExportActivity; for any other
                // activity the second cast fails.
                if (mActivity instanceof BatchCardActivity) {
                    cursor = (Cursor) ((BatchCardActivity) mActivity).doBackground();
                } else {
                    cursor = (Cursor) ((CardExportActivity) mActivity).doBackground();
                }
                mAllSelectMap = new HashMap<String, Card>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Card card = Card.displayCursor2Card(cursor);
                    mAllSelectMap.put(card.cardID, card);
                    cursor.moveToNext();
                }
                Map<String, Card> reMap;
                // With no list view there is nothing to select, so the result is null;
                // onPostExecute only uses the map when a list view is set.
                if (mListView == null) {
                    cursor.close();
                    reMap = null;
                } else {
                    cursor.close();
                    reMap = new HashMap<String, Card>(mAllSelectMap);
                    //判断，是否正反选转换
                    if (mListView != null && mListView.getAdapterController() != null) {
                        Map<String, Card> removeMap = mListView.getAdapterController().mRemoveSelectMap;
                        for (String id : removeMap.keySet()) {
                            reMap.remove(id);
                        }
                    }
                }
                return reMap;
            }

            @Override
            protected void onPostExecute(Map<String, Card> stringCardMap) {
                super.onPostExecute(stringCardMap);
                if (mListView != null) {
                    // The all-select flag is cleared before the explicit map is applied.
                    if (mListView.getAdapterController() != null)
                        mListView.getAdapterController().setIsAllSelect(false);
                    mListView.selectAll(stringCardMap, stringCardMap.size());
                }
                if (l != null) {
                    l.onQuery(null);
                }
            }
        };
        asyncTask.executeOnExecutor();
    }

    /**
     * Fills mAllSelectMap from the cached full-list cursor. dealAllCards or setCursor must have
     * left an open cursor first. The cursor is left positioned past its last row and is not
     * closed, because it stays cached.
     */
    public void getSelectAllCard(final OnQueryListener l) {
        YNAsyncTask<Void, Void, Void> task = new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mAllSelectMap = new HashMap<String, Card>();
                mAllCardCursor.moveToFirst();
                while (!mAllCardCursor.isAfterLast()) {
                    Card card = Card.displayCursor2Card(mAllCardCursor);
                    mAllSelectMap.put(card.cardID, card);
                    mAllCardCursor.moveToNext();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (l != null) {
                    l.onQuery(null);
                }
            }
        };
        task.executeOnExecutor();
    }

    /**
     * Builds the full list. For the name and company sorts, rows whose letter is a to z come
     * first, followed by all other rows. The date sort runs a single query.
     */
    private Cursor queryCard(String sortOrder, int sortType, String groupSql) {
        String targetSelect = Card.getDisplayColumns(sortOrder);
        String selection = "userid=" + UserSharePreferences.getId()
                + " and isupload='1' and issuccess='1'"
                + " and cardtype<>'1'"
                + " and sync!=4"
                + " and middleresult<>1 ";
        if (!StringUtil.isEmpty(groupSql)) {
            selection = selection + " and " + groupSql;
        }
        Cursor cursor;
        if (sortType != 2) {

            String companyselect = "select " + targetSelect + " from _pellezo_card where " + selection
                    + " And targetId <> '0'"
                    + " And letter >= 'a' And letter <= 'z' "
                    + mIsAllNum
                    + " order by " + sortOrder;
            SystemUtil.printlnInfo(companyselect);
            String nocompanyselect = "select " + targetSelect + " from _pellezo_card where " + selection
                    + " And targetId <> '0'"
                    + " And (letter < 'a' or letter > 'z') "
                    + mIsAllNum
                    + " order by " + sortOrder;
            SystemUtil.printlnInfo(nocompanyselect);
            Cards cards = new Cards();
            Cursor c1 = cards.rawQuery(companyselect);
            Cursor c2 = cards.rawQuery(nocompanyselect);
            // MergeCursor plays c1's rows and then c2's, which gives the order that dealLetter's
            // "#" position assumes.
            cursor = new MergeCursor(new Cursor[]{c1, c2});
        } else {
            String sql = "select " + Card.getDisplayColumns("") + " from _pellezo_card where "
                    + selection + " And targetId <> '0' "
                    + mIsAllNum
                    + " order by " + sortOrder;
            cursor = mCards.rawQuery(sql);
        }
        return cursor;
    }

    /**
     * Counts rows per initial and turns the counts into starting rows. For example, with addNum 0,
     * counts a:3 and b:2, and 4 non-letter rows, the map is A→0, B→3, #→5. With addNum 1 it is
     * A→1, B→4, #→6.
     */
    private void dealLetter(int sortType, String sortOrder, String groupSql, final int addNum) {
        final ArrayList<String> listLetter = new ArrayList<String>();
        final Map<String, Integer> map = new HashMap<String, Integer>();
        if (sortType != 2) {
            String groupSortSql = "";
            if (!StringUtil.isEmpty(groupSql))
                groupSortSql = " and " + groupSql;
            String select2 = " and userid='" + UserSharePreferences.getId() + "'"
                    + " and isupload='1' and issuccess='1'"
                    + " and cardtype<>'1'"
                    + " and sync!=4"
                    + " and middleresult<>1 " + groupSortSql
                    + " group by letter order by letter";

            String sqLetter1 = "select substr(" + sortOrder + ",1,1) letter , count(0) num from _pellezo_card"
                    + " where targetId <>'0' and letter >= 'a' and letter <= 'z' " + select2;
            String sqLetter2 = "select substr(" + sortOrder + ",1,1) letter , count(0) num from _pellezo_card"
                    + " where targetId <>'0' and (letter < 'a' or letter > 'z') " + select2;

            TimeUtil timeUtil = new TimeUtil();
            Cursor cursorLetter1 = new Cards().rawQuery(sqLetter1);
            timeUtil.println("cursorLetter1");
            Cursor cursorLetter2 = new Cards().rawQuery(sqLetter2);
            timeUtil.println("cursorLetter2");
            int beginNum = 0 + addNum;
            while (cursorLetter1.moveToNext()) {
                // Keys are upper-cased, so callers look up "A", not "a".
                String letter = cursorLetter1.getString(cursorLetter1.getColumnIndex("letter")).toUpperCase();
                listLetter.add(letter);
                map.put(letter, beginNum);
                beginNum += cursorLetter1.getInt(cursorLetter1.getColumnIndex("num"));
            }
            cursorLetter1.close();
            // Starting from addNum means that noletterNum - addNum below is the plain count of
            // non-letter rows.
            int noletterNum = 0 + addNum;
            while (cursorLetter2.moveToNext()) {
                noletterNum += cursorLetter2.getInt(cursorLetter2.getColumnIndex("num"));
            }
            cursorLetter2.close();
            // "#" is added only when non-letter rows exist, and it starts right after the last
            // lettered row.
            if (noletterNum - addNum != 0) {
                listLetter.add("#");
                map.put("#", beginNum);
            }
            setLetters(listLetter, map);
        }
    }

    /**
     * Appends a placeholder Card that carries only a title as its name and a fixed nameindex
     * value.
     */
    private void getTitleCard(List<Card> list, String title) {
        Card card = new Card();
        card.setName(title);
        card.setNameindex("@@@@@@");
        list.add(card);
    }

    /**
     * Mirrors getSortType: 3 picks companyIndex, and anything else picks nameindex.
     */
    private String getIndex(Card card, int sortIndex) {
        return sortIndex == 3 ? card.companyIndex : card.getNameindex();
    }

    /**
     * Assigns the list and the map inside one lock that the getters also take.
     */
    private synchronized void setLetters(ArrayList<String> letters, Map<String, Integer> map) {
        mLetterMap = map;
        mLetters = letters;
    }

    /**
     * Returns a new empty list until dealLetter has run.
     */
    public synchronized ArrayList<String> getLetters() {
        return mLetters == null ? new ArrayList<String>() : mLetters;
    }

    /**
     * Null until dealLetter has run for a name or company sort.
     */
    public synchronized Map<String, Integer> getLetterMap() {
        return mLetterMap;
    }

    /**
     * When nothing is selected, the returned empty map is a new one each time, so changes to it
     * are not kept.
     */
    public Map<String, Card> getAllSelectMap() {
        return mAllSelectMap == null ? new HashMap<String, Card>() : mAllSelectMap;
    }

    public boolean isCloseCursor() {
        return mAllCardCursor == null || mAllCardCursor.isClosed();
    }

    public Cursor getAllCursor() {
        return mAllCardCursor;
    }

    public int getAllCount() {
        return mAllCount;
    }

    /**
     * c must not be null. It becomes the cursor for later cached dealAllCards calls and for
     * getSelectAllCard.
     */
    public void setCursor(Cursor c) {
        mAllCount = c.getCount();
        mAllCardCursor = c;
    }

    public void setOnQueryListener(OnQueryListener listener) {
        mOnQueryListener = listener;
    }

    public void setOnQueryCursorListener(OnQueryCursorListener listener) {
        mOnQueryCursorListener = listener;
    }

    /**
     * Closes both owned cursors, so any cursor that dealAllCards returned earlier is unusable
     * afterwards.
     */
    public void close() {
        if (mQueryCursor != null && !mQueryCursor.isClosed())
            mQueryCursor.close();
        if (mAllCardCursor != null && !mAllCardCursor.isClosed())
            mAllCardCursor.close();
    }

    public interface OnQueryListener {
        void onQuery(List<Card> list);
    }

    public interface OnQueryCursorListener {
        void onQueryCursor(Cursor cursor);
    }

    public void reDealIOSCompatibleWith() {
        // Clearing the flag makes the next dealIOSCompatibleWith call run the rewrite again.
        YNSharedPreferences.saveInfo("deal_IOS_" + UserSharePreferences.getId(), "", "user_switch_file");
    }

    // 处理卡片分组和卡片标签中都存在A和@@@
    public void dealIOSCompatibleWith() {
        // Runs at most once per user: an empty flag triggers the pass, and saving "1" at the end
        // marks it done.
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //处理IOS兼容性
                String deal = YNSharedPreferences.getInfo("deal_IOS_" + UserSharePreferences.getId(), "user_switch_file");
                if (StringUtil.isEmpty(deal)) {
                    Cards cards = new Cards();
                    CardController controller = new CardController(mActivity);
                    List<Card> allCards = cards.getGroupIdByA();
                    for (Card card : allCards) {
                        StringBuilder tempGroupId = new StringBuilder();
                        StringBuilder tempGroupName = new StringBuilder();
                        // "@@@" separators become commas, so "5@@@7" yields ids 5 and 7.
                        String groupsId = StringUtil.getStrings(card.groupID).replaceAll("@@@", ",");
                        String[] valuesId = groupsId.split(",");
                        for (String id : valuesId) {
                            Group group = Groups.returnGroup(mActivity, UserSharePreferences.getId(), id);
                            // Ids that resolve to no group are dropped, so if only group 5 exists,
                            // the card ends with groupID "5" and that group's name.
                            if (group != null) {
                                tempGroupId.append(group.getGroupID()).append(",");
                                tempGroupName.append(group.getGroupName()).append(",");
                                // Each group kept for a card gets its count raised by 1.
                                Groups.addGroupNum(mActivity, group.getGroupID(), 1);
                            }
                        }

                        groupsId = tempGroupId.toString();
                        String groupNames = tempGroupName.toString();
                        // Removes the trailing comma left by the append loop.
                        if (!StringUtil.isEmpty(groupsId))
                            groupsId = groupsId.substring(0, groupsId.length() - 1);
                        if (!StringUtil.isEmpty(groupNames))
                            groupNames = groupNames.substring(0, groupNames.length() - 1);
                        card.setGroupID(groupsId);
                        card.setGroupName(groupNames);
                        // The card is saved locally first and then passed to
                        // CardController.updateCard with false.
                        card.doUpdate();
                        controller.updateCard(card, false);
                    }

                    YNSharedPreferences.saveInfo("deal_IOS_" + UserSharePreferences.getId(), "1", "user_switch_file");
                }
                return null;
            }
        }.executeOnExecutor();

    }
}
