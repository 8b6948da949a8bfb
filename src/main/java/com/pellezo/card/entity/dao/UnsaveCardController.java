/*
 * Keeps a per-user table of cards that have no contact row yet, refilled by copying such rows from
 * _pellezo_card, and serves counts, cursors and deletions scoped to the user id from
 * UserSharePreferences. getAllUnsaveCard can also start an async load that keeps every row in a
 * card-id map as the full selection. That load hands the list view the map minus the ids its
 * adapter marked as removed. The view receives it only if setCardExportListView was called before
 * the load finishes.
 */
package com.pellezo.card.entity.dao;

import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UnsaveCardController extends Cards {
    private Context mContext;
    /**
     * Every unsaved card of the current user keyed by card id; replaced wholesale by each async
     * load and empty until the first one completes.
     */
    private Map<String, Card> mAllSelectMap = new HashMap<String, Card>();
    private CardExportListView mListView;

    public UnsaveCardController(Context context) {
        mContext = context;
    }

    @Override
    protected String getTableName() {
        return "_pellezo_unsave_card";
    }

    /**
     * Only the cursor's row count is used: zero also deletes the user's unsaved-card messages, and
     * in every case the user's rows are cleared and refilled from _pellezo_card.
     */
    public void insertUnsaveCard(Cursor cursor) {
        TimeUtil timeUtil = new TimeUtil();
        if (cursor.getCount() == 0) {
            deleteUnsaveMessage();
        }

        // Clearing first means the user's rows in this table are only those the copy below
        // inserts.
        deleteAll();

        copyNotSaveInfo();
        timeUtil.println("insert end");
    }

    private void copyNotSaveInfo() {
        // SELECT * requires this table to have exactly the column layout of _pellezo_card. A card
        // counts as unsaved when contactRawId is empty or negative.
        String sql = "insert into " + getTableName()
                + " SELECT * from _pellezo_card where (contactRawId = '' or contactRawId < 0) " +
                getEndParams();
        execSql(sql);
    }

    private void deleteUnsaveMessage() {
        String where = "userid=" + UserSharePreferences.getId() + " and type=" +
                JwMessage.TYPE_UNSAVE_CARD;
        JwMessages.deleteMessage(mContext, where, null);
    }

    /**
     * 删除对应Id的未保存名片数据
     */
    public void deleteUnsaveCardById(String cardId) {
        // escape single quotes so the id cannot break out of the SQL literal
        String sql = "delete from " + getTableName() + " where userid = '" + UserSharePreferences
                .getId() + "' and cardid='" + String.valueOf(cardId).replace("'", "''") + "'";

        execSql(sql);
    }

    public void deleteAll() {
        String sql =
                "delete from " + getTableName() + " where userid = '" + UserSharePreferences
                        .getId() + "'";
        execSql(sql);
    }

    /**
     * 获取未保存的名片数量
     */
    public int getUnsaveCount() {
        // The count is aliased to num so it can be read by column name below.
        String sql = "SELECT count(*) as num from " + getTableName() + " where userid = '" +
                UserSharePreferences.getId() + "'";

        Cursor cursor = rawQuery(sql);
        int num = 0;

        if (cursor.moveToFirst()) {
            num = cursor.getInt(cursor.getColumnIndex("num"));
        }

        cursor.close();

        return num;
    }

    /**
     * 获取全部未保存名片
     */
    public Cursor getAllUnsaveCard(boolean isInsertMap, OnBackListener listener) {
        // The caller owns and must close the returned cursor; the optional map load opens its own
        // cursor and completes after this method returns.
        Cursor cursor = getCards();
        if (isInsertMap) {
            getSelectHashMap(listener);
        }
        return cursor;
    }

    public Cursor getCards() {
        String sql = "SELECT * from " + getTableName() + " where userid = '" +
                UserSharePreferences.getId() + "' order by dateline desc";

        return rawQuery(sql);
    }

    public void setCardExportListView(CardExportListView listView) {
        mListView = listView;
    }

    /**
     * 获取所有集合
     */
    private void getSelectHashMap(final OnBackListener<String> listener) {
        new YNAsyncTask<Void, Void, Map<String, Card>>() {

            @Override
            protected Map<String, Card> doInBackground(Void... voids) {
                Cursor cursor = getCards();
                Map<String, Card> map = new HashMap<String, Card>();

                // Rows sharing a card id collapse to one entry, and the later row, the older under
                // descending dateline, wins.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToPosition(i)) {
                        Card bean = Cards.cursor2Card(cursor);
                        map.put(bean.getCardID(), bean);
                    }
                }
                cursor.close();

                // The filtering works on a copy so mAllSelectMap keeps every card; for example 5
                // cards with 2 ids in mRemoveSelectMap give a selection of 3.
                Map<String, Card> selectMap = new HashMap<String, Card>(map);
                mAllSelectMap = map;
                if (mListView != null && mListView.getAdapterController() != null) {
                    Map<String, Card> removeSelectMap = mListView.getAdapterController()
                            .mRemoveSelectMap;
                    Set<String> set = removeSelectMap.keySet();
                    Iterator<String> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        selectMap.remove(iterator.next());
                    }
                }
                return selectMap;
            }

            @Override
            protected void onPostExecute(Map<String, Card> map) {
                super.onPostExecute(map);

                if (mListView != null) {
                    // The all-select flag is cleared before selectAll receives the filtered map
                    // and its size.
                    if (mListView.getAdapterController() != null) {
                        mListView.getAdapterController().setIsAllSelect(false);
                    }
                    mListView.selectAll(map, map.size());
                }

                if (listener != null) {
                    // Reports true only when nothing was filtered out: sizes 5 and 5 give true, 5
                    // and 3 give false.
                    String baseNumber = mAllSelectMap.size() == map.size() ? "true" : "false";
                    listener.onBack(new String[]{baseNumber});
                }
            }
        }.executeOnExecutor();
    }

    /**
     * Holds the full map from the last load, including cards the adapter marked as removed.
     */
    public Map<String, Card> getSelectMap() {
        return mAllSelectMap;
    }
}
