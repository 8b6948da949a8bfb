/*
 * Exposes the app's SQLite tables through one content provider authority: a UriMatcher turns each
 * incoming URI into a routing code, and insert, delete, update, bulkInsert and query map that code
 * to a table name. For the numbered forms they also add a key filter taken from the second path
 * segment. All operations share one static DaoBase fetched in onCreate, so the static query
 * overloads can be called without a provider instance, but only after the provider has been
 * created. Insert, delete and update notify observers of the URI they were given, and applyBatch
 * and bulkInsert each run inside a single database transaction. Queries fill in per-table default
 * sort orders and return distinct rows, except the group query that counts cards per group for one
 * user.
 */
package com.pellezo.card.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;

/**
 * Each table is reached by a path under AUTHORITY; a path followed by a number selects rows by
 * that number, which the methods read back as path segment 1.
 */
public class JwProvider extends ContentProvider {

    public static final String TAG = "JwProvider";

    /**
     * Every content URI below is built on this authority, and the matcher only recognises paths
     * registered under it.
     */
    public static final String AUTHORITY = "com.pellezo.cardmj.provider";

    /**
     * Set in onCreate and shared by the instance methods and the static query overloads; the
     * static ones read it directly, so they depend on onCreate having run first.
     */
    private static DaoBase mDaoBase;

    public static final Uri CARD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/card");

    public static final Uri MESSAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");

    public static final Uri IMAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/image");

    public static final Uri GROUP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/group");

    public static final Uri GROUP_CONTENT_URI_WITH_COUNT = Uri.parse("content://" + AUTHORITY + "/group/#/count");

    /**
     * Routing codes returned by sUriMatcher; they are only compared against the match result, so
     * what matters is that every registered code is distinct.
     */
    private static final int CARD = 1;

    private static final int CARD_ID = 2;

    private static final int GROUP = 3;

    private static final int GROUP_ID = 4;

    private static final int IMAGE = 5;

    private static final int IMAGE_ID = 6;

    private static final int MESSAGE = 7;

    private static final int MESSAGE_ID = 8;

    private static final int CHAT_MESSAGE = 9;

    private static final int CHAT_MESSAGE_ID = 10;

    private static final int CARD_ACCESS_LOG = 11;

    private static final int GROUP_WITH_COUNT = 20;

    public static final Uri CONTACT_CACHE_URI = Uri.parse("content://" + AUTHORITY + "/contact_cache");

    private static final int CONTACT_CACHE = 22;

    private static final int CONTACT_CHACHE_ID = 23;

    public static final Uri CONTACT_MATCH_URI = Uri.parse("content://" + AUTHORITY + "/contact_matched");

    private static final int CONTACT_MATCHED = 24;

    private static final int CONTACT_MATCHED_ID = 25;

    public static final Uri CONTACT_MATCH_VIEW_URI = Uri.parse("content://" + AUTHORITY + "/contact_match_view");

    private static final int CONTACT_MATCH_VIEW = 26;

    private static final int CONTACT_MATCH_VIEW_ID = 27;

    private static final int CARD_INDEX = 30;

    private static final int CARD_INDEX_ID = 31;

    private static final int CARD_FAVORATE = 40;

    private static final int CARD_SEARCH = 41;
    private static final int CARD_SEARCH_FAVORATE = 42;

    private static final int BLESS = 14;

    private static final int RESUME = 15;

    public static final Uri BLESS_URI = Uri.parse("content://" + AUTHORITY + "/bless");

    public static final Uri RESUME_URI = Uri.parse("content://" + AUTHORITY + "/resume");

    public static final Uri CARD_FAVORATE_URI = Uri.parse("content://" + AUTHORITY + "/cardfavorate");

    /**
     * Although it sits under card, "search" is not digits, so the card/# pattern cannot claim it
     * and it matches CARD_SEARCH instead.
     */
    public static final Uri CARD_SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/card/search");

    public static final Uri CARD_SEARCH_FAVORATE_URI = Uri.parse("content://" + AUTHORITY + "/card/searchfavorate");

    public static final Uri TEMPLATE_URI = Uri.parse("content://" + AUTHORITY + "/template");

    private static final int TEMPLATE = 16;

    private static final int TEMPLATE_ID = 17;

    /**
     * Filled in the static block below; an unrecognised URI yields NO_MATCH, which reaches the
     * default or else branch of each operation and throws IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Applied when a card, group, message or numbered image query gives no sort order, so each of
     * those tables is expected to have a dateline column.
     */
    private static String DEFAULT_SORT_ORDER = "dateline DESC";

    /**
     * Always used for bless queries, replacing any order the caller passes.
     */
    private static String BLESS_SORT_ORDER = "orderNumber ASC";

    // Groups joined with the cards of one user, counting the cards in each group
    private interface GroupQueryWithCount {
        /**
         * Groups whose sync value is '8' are left out; this filter sits in the WHERE clause, after
         * the join, so it drops whole groups rather than cards.
         */
        String SELECTION = "_pellezo_group.sync!='8'";

        /**
         * The card's comma-separated groupid list is wrapped in commas and matched against ",id,"
         * so ids match whole: for a card with groupid "3,12", ",3,12," is like "%,12,%" but not
         * like "%,1,%". The only ? in the whole query is the user id here, and cards with cardtype
         * 1 are never joined.
         */
        String TABLE = String.format("%s left outer join %s on (','||%s.%s||',' like '%%,'||%s.%s||',%%' and %s.%s=? and %s.%s<>1)",
                "_pellezo_group", "_pellezo_card", "_pellezo_card", "groupid", "_pellezo_group", "groupid", "_pellezo_card", "userid", "_pellezo_card", "cardtype");

        /**
         * COUNT skips the nulls a left join leaves, so a group with no matching card gets count 0
         * rather than 1.
         */
        String[] COLUMNS = new String[]{"_pellezo_group.*", String.format("COUNT(%s.%s) AS %s", "_pellezo_card", "groupid", "count")};

        /**
         * One row per group; grouping by groupid lets _pellezo_group.* sit beside the aggregate.
         */
        String GROUP_BY = String.format("%s.%s", "_pellezo_group", "groupid");
    }

    static {
        // NO_MATCH is what match returns for the bare authority and for any path not registered
        // below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "card", CARD);
        sUriMatcher.addURI(AUTHORITY, "card/#", CARD_ID);
        sUriMatcher.addURI(AUTHORITY, "group", GROUP);
        sUriMatcher.addURI(AUTHORITY, "group/#", GROUP_ID);
        sUriMatcher.addURI(AUTHORITY, "image", IMAGE);
        sUriMatcher.addURI(AUTHORITY, "image/#", IMAGE_ID);
        sUriMatcher.addURI(AUTHORITY, "message", MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "message/#", MESSAGE_ID);
        sUriMatcher.addURI(AUTHORITY, "chatmessage", CHAT_MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "chatmessage/#", CHAT_MESSAGE_ID);
        sUriMatcher.addURI(AUTHORITY, "cardaccesslog", CARD_ACCESS_LOG);
        sUriMatcher.addURI(AUTHORITY, "contact_cache", CONTACT_CACHE);
        sUriMatcher.addURI(AUTHORITY, "contact_cache/#", CONTACT_CHACHE_ID);
        sUriMatcher.addURI(AUTHORITY, "contact_matched", CONTACT_MATCHED);
        sUriMatcher.addURI(AUTHORITY, "contact_matched/#", CONTACT_MATCHED_ID);
        sUriMatcher.addURI(AUTHORITY, "contact_match_view", CONTACT_MATCH_VIEW);
        sUriMatcher.addURI(AUTHORITY, "contact_match_view/#", CONTACT_MATCH_VIEW_ID);
        sUriMatcher.addURI(AUTHORITY, "cardindex", CARD_INDEX);
        sUriMatcher.addURI(AUTHORITY, "cardindex/#", CARD_INDEX_ID);
        sUriMatcher.addURI(AUTHORITY, "cardfavorate", CARD_FAVORATE);

        sUriMatcher.addURI(AUTHORITY, "bless", BLESS);
        sUriMatcher.addURI(AUTHORITY, "resume", RESUME);
        sUriMatcher.addURI(AUTHORITY, "template", TEMPLATE);
        sUriMatcher.addURI(AUTHORITY, "template/#", TEMPLATE_ID);

        sUriMatcher.addURI(AUTHORITY, "card/search", CARD_SEARCH);
        sUriMatcher.addURI(AUTHORITY, "card/searchfavorate", CARD_SEARCH_FAVORATE);

    }

    @Override
    public boolean onCreate() {
        // Kept in the static field so the static query overloads, which have no provider instance,
        // reach the same database as the instance methods.
        mDaoBase = DaoBase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Delegates with no GROUP BY, no HAVING and no limit.
        return query(uri, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * the static cursor with limit
     */
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        // Same as the framework query but adds a LIMIT clause, for example "20", with no grouping.
        return query(uri, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch dispatches each operation to this provider's insert, update and delete,
        // which get their database from the same mDaoBase, so the whole batch runs inside this one
        // transaction.
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every operation already applied in the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the plain collection URIs are accepted; a numbered URI such as card/5 reaches the
        // else branch and throws.
        String table = "";
        int matcheURI = sUriMatcher.match(uri);
        if (matcheURI == CARD) {
            table = "_pellezo_card";
        } else if (matcheURI == GROUP) {
            table = "_pellezo_group";
        } else if (matcheURI == IMAGE) {
            table = "_pellezo_image";
        } else if (matcheURI == MESSAGE) {
            table = "_pellezo_message";
        } else if (matcheURI == CHAT_MESSAGE) {
            table = "_pellezo_chatmessage";
        } else if (matcheURI == CARD_ACCESS_LOG) {
            table = "_pellezo_card_access_log";
        } else if (matcheURI == CONTACT_CACHE) {
            table = "_pellezo_contact_cache";
        } else if (matcheURI == CONTACT_CACHE) {
            table = "_pellezo_contact_cache";
        } else if (matcheURI == CONTACT_MATCHED) {
            table = "_pellezo_contact_match";
        } else if (matcheURI == CARD_INDEX) {
            table = "_pellezo_card_index";
        } else if (matcheURI == BLESS) {
            table = "_pellezo_bless";
        } else if (matcheURI == RESUME) {
            table = "_pellezo_resume";
        } else if (matcheURI == TEMPLATE) {
            table = "_pellezo_template";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        // An empty ContentValues is used when none are given, so the insert still runs.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        // insert returns -1 when the row cannot be written.
        long rowId = db.insert(table, null, values);
        if (rowId > 0) {
            Uri cardUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return cardUri;
        }
        // On failure the caller gets null rather than an exception.
        DebugLog.loge("Failed to insert row into " + uri);
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String groupid;
        String cardid;
        String imageid;
        String messageid;
        String id;
        String index_id;
        String contact_id;
        int count;

        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        // Collection URIs delete by the caller's selection alone; numbered URIs take the key from
        // path segment 1 and, when a selection is also given, AND it on in parentheses.
        switch (sUriMatcher.match(uri)) {
            case CARD:
                count = db.delete("_pellezo_card", selection, selectionArgs);
                break;

            case CARD_ID:
                cardid = uri.getPathSegments().get(1);
                // For card/42 with selection "userid=?" the WHERE becomes "cardid=42 AND
                // (userid=?)", and selectionArgs still bind only the caller's placeholders.
                count = db.delete("_pellezo_card", "cardid" + "=" + cardid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case GROUP:
                count = db.delete("_pellezo_group", selection, selectionArgs);
                break;

            case GROUP_ID:
                groupid = uri.getPathSegments().get(1);
                count = db.delete("_pellezo_group", "groupid" + "=" + groupid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case IMAGE:
                count = db.delete("_pellezo_image", selection, selectionArgs);
                break;

            case IMAGE_ID:
                imageid = uri.getPathSegments().get(1);
                count = db.delete("_pellezo_image", "imageid" + "=" + imageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case MESSAGE:
                count = db.delete("_pellezo_message", selection, selectionArgs);
                break;

            case MESSAGE_ID:
                messageid = uri.getPathSegments().get(1);
                count = db.delete("_pellezo_message", "messageid" + "=" + messageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case CHAT_MESSAGE:
                count = db.delete("_pellezo_chatmessage", selection, selectionArgs);
                break;

            case CHAT_MESSAGE_ID:
                id = uri.getPathSegments().get(1);
                // Chat messages are keyed by _id, whereas messages use messageid.
                count = db.delete("_pellezo_chatmessage", "_id" + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case CARD_ACCESS_LOG:
                count = db.delete("_pellezo_card_access_log", selection, selectionArgs);
                break;

            case CONTACT_CACHE:
                count = db.delete("_pellezo_contact_cache", selection, selectionArgs);
                break;

            case CONTACT_CHACHE_ID:
                contact_id = uri.getPathSegments().get(1);
                count = db.delete("_pellezo_contact_cache", "_id" + "=" + contact_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case CONTACT_MATCHED:
                count = db.delete("_pellezo_contact_match", selection, selectionArgs);
                break;

            case CARD_INDEX:
                count = db.delete("_pellezo_card_index", selection, selectionArgs);
                break;

            case CARD_INDEX_ID:
                index_id = uri.getPathSegments().get(1);
                // Card index rows are addressed by SQLite's rowid.
                count = db.delete("_pellezo_card_index", "rowid" + "=" + index_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case BLESS:
                count = db.delete("_pellezo_bless", selection, selectionArgs);
                break;
            case RESUME:
                count = db.delete("_pellezo_resume", selection, selectionArgs);
                break;
            case TEMPLATE:
                count = db.delete("_pellezo_template", selection, selectionArgs);
                break;
            case TEMPLATE_ID:
                index_id = uri.getPathSegments().get(1);
                count = db.delete("_pellezo_template", "_id" + "=" + index_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted, and on the URI as given, so a
        // delete through card/42 notifies card/42.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String groupid;
        String cardid;
        String imageid;
        String messageid;
        String index_id;
        String id;
        int count;
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        // Follows the same table and key rules as delete; template/# has no case here, so it
        // reaches the default and throws.
        switch (sUriMatcher.match(uri)) {
            case CARD:
                count = db.update("_pellezo_card", values, selection, selectionArgs);
                break;

            case CARD_ID:
                cardid = uri.getPathSegments().get(1);
                count = db.update("_pellezo_card", values, "cardid" + "=" + cardid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case GROUP:
                count = db.update("_pellezo_group", values, selection, selectionArgs);
                break;

            case GROUP_ID:
                groupid = uri.getPathSegments().get(1);
                count = db.update("_pellezo_group", values, "groupid" + "=" + groupid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case IMAGE:
                count = db.update("_pellezo_image", values, selection, selectionArgs);
                break;

            case IMAGE_ID:
                imageid = uri.getPathSegments().get(1);
                count = db.update("_pellezo_image", values, "imageid" + "=" + imageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case MESSAGE:
                count = db.update("_pellezo_message", values, selection, selectionArgs);
                break;

            case MESSAGE_ID:
                messageid = uri.getPathSegments().get(1);
                count = db.update("_pellezo_message", values, "messageid" + "=" + messageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case CHAT_MESSAGE:
                count = db.update("_pellezo_chatmessage", values, selection, selectionArgs);
                break;

            case CHAT_MESSAGE_ID:
                id = uri.getPathSegments().get(1);
                count = db.update("_pellezo_chatmessage", values, "_id" + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case CARD_ACCESS_LOG:
                // Stamps the access time and bumps the access counter of the matching rows
                final String table = "_pellezo_card_access_log";
                // For selection "cardid=?" this builds "update _pellezo_card_access_log set
                // access_time =<now in ms>, access_count = access_count +1 where (cardid=?)"; the
                // values argument is not used, and with no selection every row is updated.
                final StringBuilder tempSql = new StringBuilder();
                tempSql.append("update ").append(table).append(" set ").append("access_time").append(" =").append(System.currentTimeMillis()).append(',').append(" ").append("access_count").append(" = ").append("access_count").append(" +1").append(!TextUtils.isEmpty(selection) ? " where (" + selection + ')' : "");
                final SQLiteStatement statement = db.compileStatement(tempSql.toString());
                try {
                    // The caller's args are bound as strings, in order, to the ? placeholders in
                    // the selection.
                    statement.bindAllArgsAsStrings(selectionArgs);
                    count = statement.executeUpdateDelete();
                } finally {
                    // Closed in finally so the compiled statement is released even if binding or
                    // execution throws.
                    statement.close();
                }
                break;
            case CONTACT_CACHE:
                count = db.update("_pellezo_contact_cache", values, selection, selectionArgs);
                break;

            case CONTACT_CHACHE_ID:
                id = uri.getPathSegments().get(1);
                count = db.update("_pellezo_contact_cache", values, "_id" + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case CONTACT_MATCHED:
                count = db.update("_pellezo_contact_match", values, selection, selectionArgs);
                break;

            case CARD_INDEX:
                count = db.update("_pellezo_card_index", values, selection, selectionArgs);
                break;

            case CARD_INDEX_ID:
                index_id = uri.getPathSegments().get(1);
                count = db.update("_pellezo_card_index", values, "rowid" + "=" + index_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            case BLESS:
                count = db.update("_pellezo_bless", values, selection, selectionArgs);
                break;
            case RESUME:
                count = db.update("_pellezo_resume", values, selection, selectionArgs);
                break;
            case TEMPLATE:
                count = db.update("_pellezo_template", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notified on every normal return, whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Updates rows whose "_id" is set and not negative, inserts the others.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        String table;
        // Accepts fewer tables than insert: resume and template are rejected here.
        int matcheURI = sUriMatcher.match(uri);
        if (matcheURI == CARD) {
            table = "_pellezo_card";
        } else if (matcheURI == GROUP) {
            table = "_pellezo_group";
        } else if (matcheURI == IMAGE) {
            table = "_pellezo_image";
        } else if (matcheURI == MESSAGE) {
            table = "_pellezo_message";
        } else if (matcheURI == CHAT_MESSAGE) {
            table = "_pellezo_chatmessage";
        } else if (matcheURI == CARD_ACCESS_LOG) {
            table = "_pellezo_card_access_log";
        } else if (matcheURI == CONTACT_CACHE) {
            table = "_pellezo_contact_cache";
        } else if (matcheURI == CONTACT_MATCHED) {
            table = "_pellezo_contact_match";
        } else if (matcheURI == CARD_INDEX) {
            table = "_pellezo_card_index";
        } else if (matcheURI == BLESS) {
            table = "_pellezo_bless";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        db.beginTransaction();
        try {
            try {
                // Example: three rows, one with _id 5 matching a stored row and two without _id,
                // give one update and two inserts and return 3.
                int size = values.length;
                for (int idx = 0; idx < size; idx++) {
                    ContentValues value = values[idx];
                    // getAsInteger yields null when _id is absent, which sends the row to the
                    // insert branch.
                    Integer id = value.getAsInteger("_id");
                    if (id != null && id > -1) {
                        // An update that matches no row is not counted and does not fall back to
                        // insert.
                        if (db.update(table, value, "_id" + "=" + id, null) > 0) {
                            result++;
                        }
                    } else {
                        // Insert failures are caught per row, so a failing row is logged and
                        // skipped while the rest of the batch still commits.
                        try {
                            if (db.insert(table, null, value) != -1) {
                                result++;
                            }
                        } catch (Exception e) {
                            DebugLog.logd(TAG, "bulk insert error", e);
                        }
                    }
                }
                db.setTransactionSuccessful();
                // Reached only when the loop ends without an escaping exception.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                // An exception outside the per-row insert catch, such as one from update, skips
                // setTransactionSuccessful, so endTransaction rolls back every row and the method
                // returns 0.
                result = 0;
                DebugLog.logd(TAG, "bulk insert error", e);
            }
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Queries the table matched by the uri, without a limit.
     *
     * @param uri           such as card,group,image,message
     * @param selection     may contain ?
     * @param selectionArgs values for the ? in selection
     * @return cursor
     */
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        // An empty limit adds no LIMIT clause, because SQLiteQueryBuilder appends one only when
        // the limit is non-empty.
        return query(uri, projection, selection, selectionArgs, groupBy, having, sortOrder, "");
    }

    /**
     * the static cursor with limit
     */
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Starts as the caller's order; the cases below may replace it with a per-table default.
        String orderBy = sortOrder;
        switch (sUriMatcher.match(uri)) {
            case CARD:
                qb.setTables("_pellezo_card");
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                break;

            case CONTACT_CACHE:
                qb.setTables("_pellezo_contact_cache");
                // Only null triggers this default; an empty string is passed on and gives no ORDER
                // BY.
                if (sortOrder == null) {
                    orderBy = "matched DESC";
                }
                break;
            case CARD_FAVORATE:
                qb.setTables("_pellezo_card_favorate");
                break;

            case CARD_ID:
                qb.setTables("_pellezo_card");
                // The appendWhere fragments join into "cardid=<segment 1>", which the builder
                // combines with the caller's selection using AND.
                qb.appendWhere("cardid");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                break;
            case CARD_SEARCH:
                qb.setTables("_pellezo_card_search");
                break;
            case CARD_SEARCH_FAVORATE:
                qb.setTables("_pellezo_card_search_favorate");
                break;
            case GROUP:
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                qb.setTables("_pellezo_group");
                // With only a user id given (no selection of its own), return the groups together with their card counts
                if (selectionArgs != null && selection == null) {
                    // This branch skips the builder, so the caller's projection, sort order,
                    // groupBy, having and limit are not applied and no DISTINCT is added; every
                    // column of _pellezo_group plus count is returned.
                    final SQLiteDatabase db = mDaoBase.getReadableDatabase();
                    // selectionArgs binds the user id placeholder in the join, and GROUP_BY
                    // collapses the joined card rows to one row per group.
                    return db.query(GroupQueryWithCount.TABLE, GroupQueryWithCount.COLUMNS, GroupQueryWithCount.SELECTION, selectionArgs, GroupQueryWithCount.GROUP_BY, null, null);
                }
                break;
            case GROUP_ID:
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                qb.setTables("_pellezo_group");
                qb.appendWhere("groupid");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case IMAGE:
                qb.setTables("_pellezo_image");
                break;
            case IMAGE_ID:
                qb.setTables("_pellezo_image");
                qb.appendWhere("imageid");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                break;
            case MESSAGE:
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                qb.setTables("_pellezo_message");
                break;
            case MESSAGE_ID:
                orderBy = (!TextUtils.isEmpty(sortOrder) ? sortOrder : DEFAULT_SORT_ORDER);
                qb.setTables("_pellezo_message");
                qb.appendWhere("messageid");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case CONTACT_MATCHED:
            // The matched list and the match view read the same table.
            case CONTACT_MATCH_VIEW:
                qb.setTables("_pellezo_contact_match");
                break;
            case CHAT_MESSAGE:
                qb.setTables("_pellezo_chatmessage");
                break;
            case CHAT_MESSAGE_ID:
                qb.setTables("_pellezo_chatmessage");
                qb.appendWhere("_id");
                qb.appendWhere("=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case BLESS:
                // Sorted by orderNumber ascending whatever sortOrder is.
                orderBy = BLESS_SORT_ORDER;
                qb.setTables("_pellezo_bless");
                break;
            case CARD_ACCESS_LOG:
                qb.setTables("_pellezo_card_access_log");
                // The caller's order or none; this table has no default.
                orderBy = sortOrder;
                break;
            case RESUME:
                qb.setTables("_pellezo_resume");
                break;
            case TEMPLATE:
                qb.setTables("_pellezo_template");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final SQLiteDatabase db = mDaoBase.getReadableDatabase();
        // DISTINCT drops duplicate rows across the selected columns, so a projection that leaves
        // out the key can return fewer rows than match.
        qb.setDistinct(true);
        // groupBy, having and limit come from the overload used; the framework query passes null
        // for the first two and an empty limit.
        return qb.query(db, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
