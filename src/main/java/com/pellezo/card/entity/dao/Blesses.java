/*
 * Static helpers that read and write bless rows through the content resolver at
 * JwProvider.BLESS_URI. Each query builds a selection string keyed on one user id, usually leaving
 * out rows whose operate equals 3 and filtering on type 1 or 2, then passes it to getBlessCursor.
 * List queries turn every row into a Bless with selectBlessFromCursor, which closes the cursor.
 * Single-row queries keep only the last matching row. Writes pass the caller's ContentValues and
 * selection straight to the resolver, and insertSigleBless builds those values from a Bless field
 * by field.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Bless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Blesses {

    /**
     * 新增祝福
     * 
     * @param context
     * @param values
     * @return
     */
    public static long insertBless(final Context context, ContentValues values) {
        // ContentUris.parseId reads the returned uri's last path segment as the new row id.
        // Nothing is caught here, so any exception from the insert or the parse reaches the
        // caller.
        Uri uri = context.getContentResolver().insert(JwProvider.BLESS_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * 物理删除
     * 
     * @param context
     * @param selections
     * @param params
     */
    public static int deleteBless(final Context context, String selections, String[] params) {
        // Rows are removed from the provider, not marked through the operate column that the
        // queries filter on. The return value is the deleted-row count the provider reports.
        return context.getContentResolver().delete(JwProvider.BLESS_URI, selections, params);
    }

    /**
     * 修改祝福
     * 
     * @param context
     * @param values
     * @param selections
     * @param params
     */
    public static int updateBless(final Context context, ContentValues values, String selections,
            String[] params) {

        // The selection and its ? arguments are passed unchanged, and the provider's count of
        // updated rows is returned.
        return context.getContentResolver().update(JwProvider.BLESS_URI, values, selections, params);
    }

    /**
     * 取得所有祝福
     * 
     * @param context
     *            用下文
     * @param userid
     *            用户ID
     * @return List<Bless> 祝福列表
     */
    public static List<Bless> queryAllBless(final Context context, String userid) {
        // Builds "userid = ? and operate <> 3 and type = 1". Only userid is a bound argument, and
        // 3 and 1 are written into the SQL text as literals.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userid").append(" = ?");
        selectionBuilder.append(" and ");
        selectionBuilder.append("operate").append(" <> ").append(3);

        selectionBuilder.append(" and ");
        selectionBuilder.append("type").append(" = ").append(1);
        String selection = selectionBuilder.toString();

        // Null columns request every column, which Cursor2Bless needs because it looks up each one
        // by name. With no sort order, rows come back in whatever order the provider gives.
        Cursor cursor = getBlessCursor(context, null, selection, new String[] { userid }, null);

        return selectBlessFromCursor(cursor);
    }
    
    /**
     * Same filter as queryAllBless but with type = 2, and the rows come back sorted ascending by
     * the orderNumber column.
     */
    public static List<Bless> queryAllMessage(final Context context, String userid){
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userid").append(" = ?");
        selectionBuilder.append(" and ");
        selectionBuilder.append("operate").append(" <> ").append(3);

        selectionBuilder.append(" and ");
        selectionBuilder.append("type").append(" = ").append(2);
        String selection = selectionBuilder.toString();
        String sortOrder = "orderNumber";
        
        Cursor cursor = getBlessCursor(context, null, selection, new String[] { userid }, sortOrder);
        return selectBlessFromCursor(cursor);
    }
    
    
    public static List<Bless> queryAllLoadingMessage(final Context context, String userid) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userid").append(" = ?");
        selectionBuilder.append(" and ");
        selectionBuilder.append("operate").append(" <> ").append(3);
        
        selectionBuilder.append(" and ");
        selectionBuilder.append("type").append(" = ").append(2);
        
        // The parentheses matter: and binds tighter than or, so without them the
        // middlePicLocalName test would match rows of any user and type. A column holding NULL
        // does not satisfy = '', so such rows are not returned.
        selectionBuilder.append(" and (");
        selectionBuilder.append("htmlLocalName").append(" = '' or ").append("middlePicLocalName").append(" = ''");
        selectionBuilder.append(")");
        
        String selection = selectionBuilder.toString();
        Cursor cursor = getBlessCursor(context, null, selection, new String[] { userid }, null);
        return selectBlessFromCursor(cursor);
        
    }
    
    /**
     * 查询祝福
     * 
     * @param context 上下文
     * @param columns 查询列
     * @param selection 查询条件
     * @param selectionArgs 查询参数
     * @param sOrder 排序
     * @return Cursor 游标
     */
    public static Cursor getBlessCursor(final Context context, final String[] columns,
            final String selection, final String[] selectionArgs, final String sOrder) {
        // Thin wrapper over ContentResolver.query. The cursor may be null and must be closed by
        // the caller, as selectBlessFromCursor, queryBless and queryBlessByType do.
        return context.getContentResolver().query(JwProvider.BLESS_URI, columns, selection,
                selectionArgs, sOrder);
    }

    /**
     * 根据cursor取得一批祝福
     * 
     * @param cursor cursor
     * @return List<Bless> 祝福
     */
    private static List<Bless> selectBlessFromCursor(Cursor cursor) {
        List<Bless> result;
        if (cursor != null) {
            // The list is sized by getCount to avoid regrowth. On an empty cursor, moveToFirst
            // leaves isAfterLast true, so the loop runs zero times and an empty list is returned.
            result = new ArrayList<Bless>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(Cursor2Bless(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            // Collections.emptyList is immutable, so a caller that adds to the result when the
            // cursor was null gets an UnsupportedOperationException.
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Cursor转换为祝福
     * 
     * @param cursor cursor
     * @return Bless 祝福
     */
    private static Bless Cursor2Bless(Cursor cursor) {

        // Each of the eighteen columns is looked up by name on every row. A projection that lacks
        // one makes getColumnIndex return -1, and getString is then called with that -1.
        Bless bless = new Bless();

        bless.userId = cursor.getString(cursor.getColumnIndex("userid"));
        bless.id = cursor.getString(cursor.getColumnIndex("id"));
        bless.name = cursor.getString(cursor.getColumnIndex("name"));
        bless.orderNumber = cursor.getString(cursor.getColumnIndex("orderNumber"));
        bless.categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
        bless.html = cursor.getString(cursor.getColumnIndex("html"));
        bless.picName = cursor.getString(cursor.getColumnIndex("picName"));
        bless.middlePicName = cursor.getString(cursor.getColumnIndex("middlePicName"));
        bless.smallPicName = cursor.getString(cursor.getColumnIndex("smallPicName"));
        bless.content = cursor.getString(cursor.getColumnIndex("content"));
        bless.urlRoot = cursor.getString(cursor.getColumnIndex("urlRoot"));
        bless.htmlLocalName = cursor.getString(cursor.getColumnIndex("htmlLocalName"));
        bless.picLocalName = cursor.getString(cursor.getColumnIndex("picLocalName"));
        bless.middlePicLocalName = cursor.getString(cursor.getColumnIndex("middlePicLocalName"));
        bless.smallPicLocalName = cursor.getString(cursor.getColumnIndex("smallPicLocalName"));
        bless.operate = cursor.getString(cursor.getColumnIndex("operate"));
        bless.type = cursor.getString(cursor.getColumnIndex("type"));
        bless.isread = cursor.getString(cursor.getColumnIndex("isread"));

        return bless;
    }

    /**
     * 根据祝福ID取得祝福
     * 
     * @param context 用下文
     * @param userid 用户ID
     * @param id 祝福ID
     * @return Bless 祝福
     */
    public static Bless queryBless(final Context context, String userid, String id) {
        // Matches on userid and id with no operate filter, so rows that the list queries leave out
        // can still be returned here.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userid").append(" = ?");
        selectionBuilder.append(" and ");
        selectionBuilder.append("id").append(" = ?");

        String selection = selectionBuilder.toString();

        Cursor cursor = getBlessCursor(context, null, selection, new String[] { userid, id }, null);
        Bless bless = null;
        if (cursor != null) {
            cursor.moveToFirst();
            // bless is overwritten on each row, so when several rows match, the last one is
            // returned; with no match it stays null.
            while (!cursor.isAfterLast()) {
                bless = Cursor2Bless(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return bless;
    }

    /**
     * 根据类型取得祝福
     * 
     * @param context 用下文
     * @param userid 用户ID
     * @param type 类型
     * @return Bless 祝福
     */
    public static Bless queryBlessByType(final Context context, String userid, String type) {
        // Unlike the list queries, type is a bound argument here, while operate <> 3 still
        // applies. As in queryBless, only the last matching row or null is returned.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userid").append(" = ?");
        selectionBuilder.append(" and ");
        selectionBuilder.append("operate").append(" <> ").append(3)
                .append(" and ");
        selectionBuilder.append("type").append(" = ?");

        String selection = selectionBuilder.toString();

        Cursor cursor = getBlessCursor(context, null, selection, new String[] { userid, type }, null);
        Bless bless = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bless = Cursor2Bless(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return bless;
    }

    /**
     * 查询本地祝福图片是否存在-祝福
     * 
     * @param context
     * @param userid
     * @return
     */
    public static List<Bless> queryBlessLocalPicExist(final Context context, String userid) {
        // Builds the same selection as queryAllBless (type 1, operate not 3) and returns all such
        // rows. No file on disk is checked here.
        StringBuilder sqlStringBuilder = new StringBuilder();

        sqlStringBuilder.append("userid").append(" = ?");
        sqlStringBuilder.append(" and ");
        sqlStringBuilder.append("operate").append(" <> ").append(3);

        sqlStringBuilder.append(" and ");
        sqlStringBuilder.append("type").append(" = ").append(1);

        String sql = sqlStringBuilder.toString();
        Cursor cursor = getBlessCursor(context, null, sql, new String[] { userid }, null);

        return selectBlessFromCursor(cursor);
    }

    /**
     * 新增一个祝福
     * 
     * @param context 上下文
     * @param userID 用户ID
     * @param bless 祝福
     */
    public static void insertSigleBless(Context context, String userID, Bless bless) {

        // The row is stored under the userID parameter, not bless.userId. The column names must
        // match the ones Cursor2Bless reads back.
        ContentValues cv = new ContentValues();
        cv.put("userid", userID);
        cv.put("id", bless.id);
        cv.put("name", bless.name);
        cv.put("orderNumber", bless.orderNumber);
        cv.put("categoryId", bless.categoryId);
        cv.put("html", bless.html);
        cv.put("picName", bless.picName);
        cv.put("middlePicName", bless.middlePicName);
        cv.put("smallPicName", bless.smallPicName);
        cv.put("content", bless.content);
        cv.put("urlRoot", bless.urlRoot);
        cv.put("htmlLocalName", bless.htmlLocalName);
        cv.put("picLocalName", bless.picLocalName);
        cv.put("middlePicLocalName", bless.middlePicLocalName);
        cv.put("smallPicLocalName", bless.smallPicLocalName);
        cv.put("operate", bless.operate);
        cv.put("type", bless.type);
        cv.put("isread", bless.isread);

        // The new row id that insertBless returns is dropped.
        insertBless(context, cv);
    }
}
