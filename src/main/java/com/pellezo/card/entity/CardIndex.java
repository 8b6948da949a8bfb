/*
 * Represents one entry of a full-text search index over cards: a card id, a piece of searchable
 * text and the kind of text it is. The table is an SQLite fts3 virtual table. The type is stored
 * as the enum's ordinal, both in the database and in a Parcel. ContentValues built here carry the
 * card id, content and type, and leave the row id to SQLite.
 */
package com.pellezo.card.entity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CardIndex implements Parcelable {
    public static final String TAG = "CardIndex";
    private int rowid;
    private String cardid;
    private String content;
    private CARD_INDEX_TYPE type;

    /**
     * Stored by ordinal, so the order of the constants is part of the stored format. Inserting or
     * reordering constants changes the meaning of rows and parcels already written. INVALID sits
     * at ordinal 0 and is what a null type becomes.
     */
    public static enum CARD_INDEX_TYPE {
        INVALID,
        MOBILE_FIRST, MOBILE,
        CH_NAME_FIRST, CH_NAME_PINYIN_FIRST, EN_NAME_FIRST, CH_NAME_PINYIN_ABB_FIRST, EN_NAME_ABB_FIRST,
        COMPANY_FIRST, COMPANY_PINYIN_FIRST, COMPANY_ABB_FIRST,
        POSITION_FIRST, POSITION_PINYIN_FIRST, POSITION_ABB_FIRST,
        REMARK_FIRST, REMARK_PINYIN_FIRST, REMARK_ABB_FIRST,
        CH_NAME, CH_NAME_PINYIN, EN_NAME, CH_NAME_PINYIN_ABB, EN_NAME_ABB,
        COMPANY, COMPANY_PINYIN, COMPANY_ABB,
        POSITION, POSITION_PINYIN, POSITION_ABB,
        REMARK, REMARK_PINYIN, REMARK_ABB,
        // 下面为分组处使用
        GROUP, GROUP_PINYIN, GROUP_ABB,
        GROUP_FIRST, GROUP_PINYIN_FIRST, GROUP_ABB_FIRST,
    }

    public static class Columns {
        /**
         * fts3 tables have an implicit rowid column, so PROJECTION can select it although
         * CREATE_TABLE_SQL does not declare it.
         */
        public static final String ROWID = "rowid";
        public static final String CARDID = "icardid";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";

        public static final int ROWID_INDEX = 0;
        public static final int CARDID_INDEX = 1;
        public static final int CONTENT_INDEX = 2;
        public static final int TYPE_INDEX = 3;

        public static final String[] PROJECTION = {ROWID, CARDID, CONTENT, TYPE};

        public static final String TABLE = "_pellezo_card_index";

        public static final String DEFAUL_SORT_ORDER = TYPE;

        public static final Uri URI = Uri.parse("content://com.pellezo.cardmj.provider/cardindex");

        public static final String CREATE_TABLE_SQL = "CREATE VIRTUAL TABLE " + TABLE
                + " USING " + "fts3(" + CARDID + "," + CONTENT + "," + TYPE + ");";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(rowid);
        parcel.writeString(cardid);
        parcel.writeString(content);
        // A null type is written as 0 and read back as INVALID, so null does not survive a round
        // trip.
        parcel.writeInt(type == null ? 0 : type.ordinal());
    }

    public CardIndex() {

    }

    public CardIndex(String mcardid, String mcontent, CARD_INDEX_TYPE mtype) {
        this.cardid = mcardid;
        this.content = mcontent;
        this.type = mtype;
    }

    public CardIndex(Parcel p) {
        this.rowid = p.readInt();
        this.cardid = p.readString();
        this.content = p.readString();
        CARD_INDEX_TYPE[] cardindexType_Array = CARD_INDEX_TYPE.values();
        // Indexes values() with the stored ordinal. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.type = cardindexType_Array[p.readInt()];
    }


    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CARD_INDEX_TYPE getType() {
        return type;
    }

    public void setType(CARD_INDEX_TYPE type) {
        this.type = type;
    }

    public static ContentValues getContetnValues(CardIndex cardIndex) {
        // The capacity of 3 matches the three columns put. rowid is not included, so an insert
        // lets SQLite assign it.
        ContentValues values = new ContentValues(3);
        values.put(Columns.CARDID, cardIndex.getCardid());
        values.put(Columns.CONTENT, cardIndex.getContent());
        values.put(Columns.TYPE, cardIndex.getType() == null ? 0 : cardIndex.getType().ordinal());
        return values;
    }

    public ContentValues getContentValues() {
        return getContetnValues(this);
    }

    public static final Parcelable.Creator<CardIndex> CREATOR = new Parcelable.Creator<CardIndex>() {

        @Override
        public CardIndex createFromParcel(Parcel p) {
            return new CardIndex(p);
        }

        @Override
        public CardIndex[] newArray(int size) {
            return new CardIndex[size];
        }
    };

}
