/*
 * Manages per-user text templates through the content resolver at JwProvider.TEMPLATE_URI. The
 * generic insert, delete, update and cursor methods take raw ContentValues and selections, and the
 * typed helpers build these from a Template and a user id. Reads go through getTemlateCursor and
 * selectTemplateFromCursor, which copies every row via Cursor2Template and closes the cursor. The
 * type column connects several helpers: the count and the bulk delete look only at "sys" rows, and
 * updateAllTemplate sets every type to "1".
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 短信
 */
public class Templates {

    public static long insertTemplate(Context context, ContentValues values) {
        Uri uri = context.getContentResolver().insert(JwProvider.TEMPLATE_URI, values);
        return ContentUris.parseId(uri);
    }

    public static int deleteTemplate(Context context, String selection,
            String[] selectionArgs) {
        return context.getContentResolver().delete(JwProvider.TEMPLATE_URI,
                selection, selectionArgs);
    }

    public static int updateTemplate(Context context, ContentValues values,
            String selection, String[] selectionArgs) {
        return context.getContentResolver().update(JwProvider.TEMPLATE_URI, values,
                selection, selectionArgs);
    }

    public static List<Template> queryAllTemplates(Context context, String userId) {

        String selection = "userid" + " = ?";
        // Sorts by type in ascending order, then by _id descending within each type, so the newest
        // rows come first.
        Cursor cursor = getTemlateCursor(context, null, selection, new String[] { userId }, "type" + ","
                + "_id" + " DESC");
        return selectTemplateFromCursor(cursor);
    }
    public static int queryTemplatesCount(Context context,String userId){
    	// Counts only rows whose type is the literal "sys". After updateAllTemplate has set every
    	// type to "1", this returns 0.
    	String[] projection = new String[] { "count(*)" };
        String selection = "userid" + " = ?"
        		+" and " + "type"+ "='" +"sys"+"'";
        String num = getSingleData(context, projection, selection, new String[] { userId }, null);
        // getSingleData returns null when there is no cursor or no row; in that case 0 is returned
        // instead of parsing.
        if(num!=null){
        return Integer.parseInt(num);
        }
        return 0;
    }

    public static Cursor getTemlateCursor(Context context,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return context.getContentResolver().query(JwProvider.TEMPLATE_URI,
                projection, selection, selectionArgs, sortOrder);
    }

    private static List<Template> selectTemplateFromCursor(Cursor cursor) {
        List<Template> templates;
        if (cursor != null) {
            // A null cursor gives an immutable empty list. Otherwise each row becomes a Template,
            // and the cursor is closed afterwards.
            templates = new ArrayList<Template>(cursor.getCount());

            // On an empty cursor isAfterLast is already true, so the loop is skipped.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                templates.add(Cursor2Template(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } else
            templates = Collections.emptyList();
        return templates;
    }

    private static Template Cursor2Template(Cursor cursor) {
        Template template = new Template();
        template.userId = cursor.getString(cursor.getColumnIndex("userid"));
        template.templateid = cursor.getString(cursor.getColumnIndex("templateid"));
        template.tContent = cursor.getString(cursor.getColumnIndex("tcontent"));
        template.type = cursor.getString(cursor.getColumnIndex("type"));
        template.isaddname = cursor.getString(cursor.getColumnIndex("isaddname"));
        return template;
    }

    /**
     * Inserts a row for userID built from the template's fields; the new row id is not returned.
     */
    public static void insertTemplate(Context context,String userID,Template template){
    	 ContentValues cv = new ContentValues();
         cv.put("userid", userID);
         cv.put("templateid", template.templateid);
         cv.put("tcontent", template.tContent);
         cv.put("type", template.type);
         cv.put("isaddname", template.isaddname);
         Templates.insertTemplate(context,cv);
    }
    
    public static int deleteTemplate(Context context,String userId,String templateId){
        String selection = "userid" + " = ? and " + "templateid"
                + "=?";
        String[] selectionArgs = new String[] { userId, templateId };
        return Templates.deleteTemplate(context, selection, selectionArgs);
    }
    
    public static int deleteAllTemplate(Context context,String userId){
        // Deletes only the user's templates whose type is "sys"; templates of other types stay.
        String selection = "userid" + " = ? and " + "type"
                + " = ?";
        String[] selectionArgs = new String[] { userId, "sys" };
        return Templates.deleteTemplate(context,selection,selectionArgs);
    }
    
    public static int updateTemplate(Context context,String userid,Template template){
    	// Only tcontent and isaddname change. userid and templateid select the row, and type keeps
    	// its value.
    	String selection = "userid" + "=?" + " and "
                + "templateid" + "=?";
        String[] selectionArgs = new String[] { userid, template.getTemplateid() };
        ContentValues values = new ContentValues();
        values.put("tcontent", template.gettContent());
        values.put("isaddname", template.getIsaddname());
        return Templates.updateTemplate(context,values, selection, selectionArgs);
    }
    public static int updateAllTemplate(Context context,String userid){
    	String selection = "userid" + "=?";
        ContentValues values = new ContentValues();
        // Every template of the user gets type "1", which removes them from the "sys" set that
        // queryTemplatesCount counts and deleteAllTemplate deletes.
        values.put("type", "1");
        return Templates.updateTemplate(context,values, selection, new String[] { userid });
    }
    private static String getSingleData(Context mContext,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Returns the first column of the first row as a string, or null if the cursor is missing
		// or empty; a cursor that exists is always closed.
		String result = null;
		Cursor cursor = getTemlateCursor(mContext, projection, selection,
				selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
			result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

}
