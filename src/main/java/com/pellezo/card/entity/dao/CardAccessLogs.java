/*
 * Records card accesses per user as rows of userid, cardid, access_time and access_count, reached
 * through the content resolver at CardAccessLog.Columns.uri. updateInsert picks between the two
 * writes by first counting the existing rows for a user and card pair. Reads either map full rows
 * to CardAccessLog objects, collect card ids, or fetch one value through getSingleData, whose
 * string is parsed as a count with 0 as the fallback. Some queries place a limit clause inside the
 * sort-order argument so that it follows the ordering terms.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pellezo.card.entity.CardAccessLog;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardAccessLogs {
    /**
     * 新增访问
     * 
     * @param context
     * @param userid
     * @param cardid
     * @return
     */
    public static long insert(final Context context, String userid, String cardid) {
        // access_time is epoch milliseconds at the moment of insert, and access_count starts at 1.
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("cardid", cardid);
        values.put("access_time", System.currentTimeMillis());
        values.put("access_count", 1);

        long id = -1;
        // Any exception from the insert or from parsing the returned uri is swallowed, leaving -1
        // as the result.
        try {
            Uri uri = context.getContentResolver().insert(CardAccessLog.Columns.uri, values);
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 更新访问
     * 
     * @param context
     * @param userid
     * @param cardid
     */
    public static int update(final Context context, String userid, String cardid) {
        // The selection is assembled from userid = ? and cardid = ?, bound to the two ids, and the
        // provider's reported row count is returned.
        ContentValues values = new ContentValues();
        String selection = Tool.combineStrings("userid", " = ? and ",
                "cardid", " = ?");
        
        return context.getContentResolver().update(CardAccessLog.Columns.uri, values, selection, new String[]{userid, cardid});
    }
    
    /**
     * With no row for the pair, for example a first visit, a row is inserted with access_count 1.
     * Otherwise, for example on a second visit, the update branch runs instead.
     */
    public static void updateInsert(final Context context, String userid, String cardid) {
    	int count = queryCount(context, userid, cardid);
    	if(count == 0) {
    		insert(context, userid, cardid);
    	} else {
    		update(context, userid, cardid);
    	}
    }

    /**
     * 根据用户ID取得访问
     * 
     * @param context
     * @param userid
     * @return
     */
    public static List<CardAccessLog> query(final Context context, String userid) {
        // Returns the user's rows with the newest access_time first, with the limit of 50 carried
        // in the sort-order string.
        String selection = Tool.combineStrings("userid", " = ?"
                );
        String[] selectionArgs = new String[] { userid };
        String sortOrder = Tool.combineStrings("access_time desc", " limit 50 ");
        Cursor cursor = getQueryCursor(context, CardAccessLog.Columns.QUERY_COLUMNS, selection, selectionArgs, sortOrder);
        return queryFromCursor(cursor);
    }

    /**
     * Each row is passed to the CardAccessLog(Cursor) constructor at the current position. The
     * cursor is closed after the loop, and a null cursor yields an immutable empty list.
     */
    private static List<CardAccessLog> queryFromCursor(Cursor cursor) {
        List<CardAccessLog> result;
        if (cursor != null) {
            result = new ArrayList<CardAccessLog>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(new CardAccessLog(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    private static Cursor getQueryCursor(Context context, String[] columns, 
            String selection, String[] selectionArgs, String sOrder) {
        Cursor cursor = context.getContentResolver().query(CardAccessLog.Columns.uri, columns, selection,
                selectionArgs, sOrder);
        return cursor;
    }
    
    /**
     * Returns column 0 of the first row as a string, or null when the cursor is null or empty.
     * Whenever the cursor is non-null, it is closed before returning.
     */
    private static String getSingleData(final Context context, final String[] columns, String selection, String[] selectionArgs, String sOrder) {
    	String result = null;
    	Cursor cursor = getQueryCursor(context, columns, selection, selectionArgs, sOrder);
        if(cursor != null) {
        	if(cursor.moveToFirst()) {
        		result = cursor.getString(0);
        	}
        	cursor.close();
        }
    	return result;
    }

    /**
     * Counts the user's rows accessed after access_time whose access_count is above 1. The long is
     * turned into a string because selection arguments are strings, so 1000 binds as "1000".
     */
    public static int queryCount(final Context context, String userid, long access_time) {
    	String[] columns = new String[] {
    			"count(_id)"
    	};
        String selection = Tool.combineStrings("userid", " = ? and ",
        		"access_time", " > ? and ", "access_count", " > 1");
        String[] selectionArgs = new String[] { userid, "" + access_time };
        
        String v = getSingleData(context, columns, selection, selectionArgs, null);
        // The count string is parsed only when isDigitsOnly accepts it; otherwise the result is 0.
        return TextUtils.isDigitsOnly(v) ? Integer.parseInt(v) : 0;
    }
    
    /**
     * Counts the rows for one userid and cardid pair, which updateInsert compares with 0 to choose
     * between insert and update.
     */
    public static int queryCount(final Context context, String userid, String cardid) {
    	String[] columns = new String[] {
    			"count(_id)"
    	};
    	
        String selection = Tool.combineStrings("userid", " = ? and ", "cardid", " = ?");
        String[] selectionArgs = new String[] { userid, cardid };
        String sortOrder = Tool.combineStrings("access_time desc", " limit 50 ");
        String v = getSingleData(context, columns, selection, selectionArgs, sortOrder);
        return TextUtils.isDigitsOnly(v) ? Integer.parseInt(v) : 0;
    }
    
    /**
     * Returns card ids of the user's rows after access_time with access_count above 1. They are
     * ordered by access_count and then access_time, both descending, and capped at limit; with
     * limit 5, at most five ids come back.
     */
    public static List<String> queryCardid(final Context context, String userid, long access_time, int limit) {
    	String[] columns = new String[] {
    			"cardid"
    	};
    	
        String selection = Tool.combineStrings("userid", " = ? and ",
        		"access_time", " > ? and ", "access_count", " > 1");
        String[] selectionArgs = new String[] { userid, "" + access_time };
        String sortOrder = Tool.combineStrings(Tool.combineStrings("access_count", " desc,", "access_time", " desc"), " limit " + limit);
        
        Cursor cursor = getQueryCursor(context, columns, selection, selectionArgs, sortOrder);
        List<String> result;
        // Only column 0, the cardid, is read from each row, and a null cursor yields an immutable
        // empty list.
        if(cursor != null) {
            result = new ArrayList<String>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * 根据名片ID删除访问
     * 
     * @param context
     * @param userid
     * @param cardid
     * @return
     */
    public static int delete(Context context, String userid, String cardid) {
        String selection = Tool.combineStrings("userid", " = ? and ",
                "cardid", " = ?");
        String[] selectionArgs = new String[] { userid, cardid };

        int result = context.getContentResolver().delete(CardAccessLog.Columns.uri, selection,
                selectionArgs);
        DebugLog.logd("CardAccessLogs", "delete cardid:"+cardid+", affect rows:"+result);
        return result;
    }
    
    /**
     * Deletes in batches of 500 ids, one in (?,...) delete per batch, which keeps the number of
     * bound arguments per statement bounded. For example, 1203 ids run three deletes of 500, 500
     * and 203 ids, each with count + 1 arguments including userid. A null or empty array returns 0
     * without calling the provider.
     */
    public static int deleteBulk(final Context context, String userid, String[] cardids) {
    	int result = 0;
    	if(cardids != null && cardids.length > 0) {
    		final int batchSize = 500;
    		for (int start = 0; start < cardids.length; start += batchSize) {
    			int count = Math.min(batchSize, cardids.length - start);
    			StringBuilder where = new StringBuilder();
    			where.append("userid").append(" = ? and ").append("cardid").append(" in (");
    			String[] selectionArgs = new String[count + 1];
    			selectionArgs[0] = userid;
    			for (int i = 0; i < count; i++) {
    				where.append(i == 0 ? "?" : ",?");
    				// The index is shifted by one because slot 0 holds userid.
    				selectionArgs[i + 1] = cardids[start + i];
    			}
    			where.append(")");
    			result += context.getContentResolver().delete(CardAccessLog.Columns.uri, where.toString(), selectionArgs);
    		}
    	}
    	return result;
    }
    
    /**
     * 获得最近访问的名片总数
     * @param context
     * @param userid
     * @return
     */
    public static int getRecentCardCount(Context context, String userid) {
    	// Counts the user's rows whose access_count is above 1, with no time bound, unlike
    	// queryCount(context, userid, access_time).
    	String[] columns = new String[] {
    			"count(0)"
    	};
    	
        String selection = Tool.combineStrings("userid", " = ? and ",
        		"access_count", " > 1");

        String v = getSingleData(context, columns, selection, new String[]{userid}, null);
        return TextUtils.isDigitsOnly(v) ? Integer.parseInt(v) : 0;
    }
}
