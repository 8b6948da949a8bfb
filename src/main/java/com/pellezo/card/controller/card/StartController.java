/*
 * Thin wrapper that asks CardNewTable for starred cards: a cursor of all of them, their count, and
 * a cursor filtered by search text. The last all-starred cursor is kept in mCursor.
 */
package com.pellezo.card.controller.card;

import android.database.Cursor;

import com.pellezo.card.entity.dao.CardNewTable;

public class StartController {

    private CardNewTable mCardNewTable = new CardNewTable();

    private Cursor mCursor;

    public Cursor getAllStartCursor() {
        return mCursor = mCardNewTable.getAllStartCursor();
    }

    public int getStarCount() {
        return mCardNewTable.getStarCount();
    }

    public Cursor getSearchCursor(String search) {
        return mCardNewTable.getSearchStartCursor(search);
    }
}
