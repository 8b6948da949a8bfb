/*
 * Represents one row of a card access log table: a user id, a card id, an access time and an
 * access count. It can be built from a database cursor, a Parcel or plain values. Columns holds
 * the table name, the content provider URI, the column order and the create statement, and the
 * Cursor constructor depends on that column order. CREATOR and the Parcel constructor let
 * instances be passed between components.
 */
package com.pellezo.card.entity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class CardAccessLog implements Parcelable {

    private int id;
    private String userid;
    private String cardid;
    private long access_time;
    private int access_count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {

        parcel.writeInt(id);
        parcel.writeString(userid);
        parcel.writeString(cardid);
        parcel.writeLong(access_time);
        parcel.writeInt(access_count);

    }

    public CardAccessLog() {

    }

    public CardAccessLog(Parcel p) {
        this.id = p.readInt();
        this.userid = p.readString();
        this.cardid = p.readString();
        this.access_time = p.readLong();
        this.access_count = p.readInt();

    }

    /**
     * Reads by fixed index, so the cursor must come from a query that uses QUERY_COLUMNS or the
     * same column order. Any other projection puts values in the wrong fields.
     */
    public CardAccessLog(Cursor cursor) {
        this.id = cursor.getInt(Columns.ID_INDEX);
        this.userid = cursor.getString(Columns.USERID_INDEX);
        this.cardid = cursor.getString(Columns.CARDID_INDEX);
        this.access_time = cursor.getLong(Columns.ACCESS_TIME_INDEX);
        this.access_count = cursor.getInt(Columns.ACCESS_COUNT_INDEX);
    }

    public CardAccessLog(int mid, String muserid, String mcardid,
                         long maccess_time, int maccess_count) {
        this.id = mid;
        this.userid = muserid;
        this.cardid = mcardid;
        this.access_time = maccess_time;
        this.access_count = maccess_count;

    }

    /**
     * Required by the Parcelable contract. It rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<CardAccessLog> CREATOR = new Parcelable.Creator<CardAccessLog>() {

        @Override
        public CardAccessLog createFromParcel(Parcel p) {
            return new CardAccessLog(p);
        }

        @Override
        public CardAccessLog[] newArray(int size) {
            return new CardAccessLog[size];
        }

    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public long getAccess_time() {
        return access_time;
    }

    public void setAccess_time(long access_time) {
        this.access_time = access_time;
    }

    public int getAccess_count() {
        return access_count;
    }

    public void setAccess_count(int access_count) {
        this.access_count = access_count;
    }

    public static class Columns implements BaseColumns {
        public static final String TABLE = "_pellezo_card_access_log";

        public static final String USERID = "userid";
        public static final String CARDID = "cardid";
        public static final String ACCESS_TIME = "access_time";
        public static final String ACCESS_COUNT = "access_count";

        /**
         * Newest access first.
         */
        public static final String DEFAUL_SORT_ORDER = "access_time desc";

        public static final Uri uri = Uri
                .parse("content://com.pellezo.cardmj.provider/cardaccesslog");

        /**
         * Position of each column in QUERY_COLUMNS, used by the Cursor constructor.
         */
        public static final int ID_INDEX = 0;
        public static final int USERID_INDEX = 1;
        public static final int CARDID_INDEX = 2;
        public static final int ACCESS_TIME_INDEX = 3;
        public static final int ACCESS_COUNT_INDEX = 4;

        public static final String[] QUERY_COLUMNS = {_ID, USERID, CARDID,
                ACCESS_TIME, ACCESS_COUNT};

        /**
         * _id is an integer primary key, which SQLite makes an alias of the rowid, so an insert
         * without it gets the next id.
         */
        public static final String CREATE_TABLE_SQL = "create table if not exists "
                + TABLE
                + "("
                + _ID
                + " integer primary key,"
                + USERID
                + " text,"
                + CARDID
                + " text," + ACCESS_TIME + " integer," + ACCESS_COUNT + " integer);";

    }

}
