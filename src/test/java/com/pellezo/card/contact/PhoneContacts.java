package com.pellezo.card.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts for the tests (Robolectric has no contacts provider): raw contacts and their
 * data rows in an in-memory database, under the columns of ContactsContract; a name row also gives
 * the row its display_name, as the system provider does. Other paths answer nothing.
 */
public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table raw_contacts (_id integer primary key, version integer default 1,"
                + " deleted integer default 0)");
        StringBuilder data = new StringBuilder("create table data (_id integer primary key, raw_contact_id integer,"
                + " mimetype text, display_name text");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " blob" : " text");
        }
        mDb.execSQL(data.append(")").toString());
        return true;
    }

    /**
     * A contact with a name, a mobile number and a company, as the phone's contacts app saves it; without
     * a family name (null) the given name is the whole name, without a company (null) it has none.
     */
    public long add(String givenName, String familyName, String mobile, String company, String title) {
        long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = row(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                familyName == null ? givenName : familyName + givenName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = row(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        insert(ContactsContract.Data.CONTENT_URI, phone);
        if (company != null) {
            ContentValues org = row(id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            org.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
            org.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
            insert(ContactsContract.Data.CONTENT_URI, org);
        }
        return id;
    }

    private static ContentValues row(long rawId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        return values;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.startsWith("/raw_contacts") ? "raw_contacts" : path.startsWith("/data") ? "data" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        return mDb.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if ("raw_contacts".equals(table)) {
            row.put("version", 1);
        }
        if ("data".equals(table) && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                .equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
            row.put("display_name", row.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        }
        return ContentUris.withAppendedId(uri, mDb.insert(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
