/*
 * Stores, reads and counts Resume entries through the content resolver at JwProvider.RESUME_URI. A
 * row is identified by user id, target id and resume id together: single-row delete, update and
 * query all select on that triple, while the list and count queries select on user and target
 * only. Rows are turned back into objects by cursor2Resume, and json2Resume builds a Resume from a
 * JSONObject in the shape the insert and update methods accept. Insert and update catch exceptions
 * and report -1 instead of throwing.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Resume;
import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 资料库
 */
public class Resumes {

    /**
     * Writes every Resume field except the creation time into a new row and returns the row id, or
     * -1 if the insert failed.
     */
    public static long insertSingleResume(Context context,
            Resume resume) {
        ContentValues values = new ContentValues();
        values.put("userid", resume.getUserId());
        values.put("targetid", resume.getTargetId());
        values.put("resumeid", resume.getResumeId());
        values.put("company", resume.getCompany());
        values.put("title", resume.getTitle());
        values.put("department", resume.getDepartment());
        values.put("beginYear", resume.getBeginYear());
        values.put("beginMonth", resume.getBeginMonth());
        values.put("endYear", resume.getEndYear());
        values.put("endMonth", resume.getEndMonth());
        values.put("type", resume.getType());
        return insert(context, values);
    }

    private static long insert(Context context, ContentValues values) {
        // Returns -1 when the provider throws or returns a URI that parseId cannot read. The error
        // is only logged, so callers must check for a negative id.
        long rowid = -1;
        try {
            Uri uri = context.getContentResolver().insert(JwProvider.RESUME_URI, values);
            rowid = ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.logd("insertResume", e.getMessage());
        }
        return rowid;
    }

    public static long deleteSingleResume(Context context, String userId,
            String targetId, String resumeId) {
        // A row is matched by user, target and resume id together. The result is the number of
        // deleted rows, which is 0 when nothing matches.
        String selection = "userid"
                + " =? and " + "targetid" + " = ? and "
                + "resumeid" + "=?";
        String[] selectionArgs = new String[] { userId, targetId, resumeId };
        int deletedRows = context.getContentResolver().delete(JwProvider.RESUME_URI, selection,
                selectionArgs);
        return deletedRows;
    }

    public static long updateSingleResume(Context context, Resume resume) {
        // -1 means an exception occurred and was logged, which is different from 0 rows matched.
        // The three key columns are used only to find the row and are never rewritten.
        int updatedRows = -1;
        String selection = "userid"
                + " =? and " + "targetid" + " = ? and "
                + "resumeid" + "=?";
        try {
            String[] selectionArgs = new String[] { resume.getUserId(),
                    resume.getTargetId(), resume.getResumeId() };
            ContentValues values = new ContentValues();
            values.put("company", resume.getCompany());
            values.put("title", resume.getTitle());
            values.put("department", resume.getDepartment());
            values.put("beginYear", resume.getBeginYear());
            values.put("beginMonth", resume.getBeginMonth());
            values.put("endYear", resume.getEndYear());
            values.put("endMonth", resume.getEndMonth());
            values.put("type", resume.getType());
            updatedRows = context.getContentResolver().update(JwProvider.RESUME_URI, values, selection,
                    selectionArgs);
        } catch (Exception e) {
            DebugLog.logd("updateResume", e.getMessage());
        }

        return updatedRows;
    }


    public static Resume querySingleResume(Context context, String userId,
            String targetId, String resumeId) {
        // Never returns null: when nothing matches, the caller gets a new Resume with no fields
        // set, so a missing row has to be detected from its fields.
        Resume resume = new Resume();
        String selection = "userid"
                + " =? and " + "targetid" + " = ? and "
                + "resumeid" + " =?";
        String[] selectionArgs = new String[] { userId, targetId, resumeId};

        Cursor cursor = context.getContentResolver().query(JwProvider.RESUME_URI, null, selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor2Resume(cursor, resume);
            }
            cursor.close();
        }
        return resume;
    }
    
    /**
     * Copies the cursor's current row into the given Resume and returns that same object, so the
     * caller must position the cursor first. The date parts are read as ints.
     */
    private static Resume cursor2Resume(Cursor cursor,Resume resume){

        if (cursor != null) {
            resume.setResumeId(cursor.getString(cursor
                    .getColumnIndex("resumeid")));
            resume.setUserId(cursor.getString(cursor
                    .getColumnIndex("userid")));
            resume.setTargetId(cursor.getString(cursor
                    .getColumnIndex("targetid")));
            resume.setCompany(cursor.getString(cursor
                    .getColumnIndex("company")));
            resume.setTitle(cursor.getString(cursor
                    .getColumnIndex("title")));
            resume.setDepartment(cursor.getString(cursor
                    .getColumnIndex("department")));
            resume.setBeginYear(cursor.getInt(cursor
                    .getColumnIndex("beginYear")));
            resume.setBeginMonth(cursor.getInt(cursor
                    .getColumnIndex("beginMonth")));
            resume.setEndYear(cursor.getInt(cursor
                    .getColumnIndex("endYear")));
            resume.setEndMonth(cursor.getInt(cursor
                    .getColumnIndex("endMonth")));
            resume.setType(cursor.getString(cursor
                    .getColumnIndex("type")));
        }
        return resume;

    }
    
    public static ArrayList<Resume> queryAllResumes(Context context, String userId,
            String targetId) {
        ArrayList<Resume> resumes = new ArrayList<Resume>();
        String selection = "userid"
                + " = ? and " +"targetid" + " = ?";
        String[] selectionArgs = new String[] { userId, targetId};
        // Sorts newest start first, with ties broken by end date. For example, a job begun 2019/3
        // comes before one begun 2018/11, and two jobs begun 2019/3 are ordered by end year, then
        // end month.
        String sortOrder = "beginYear" + " DESC,"+
        "beginMonth" + " DESC,"+
        "endYear" + " DESC,"+ "endMonth" +
        " DESC";
        Cursor cursor = context.getContentResolver().query(JwProvider.RESUME_URI, null, selection,
                selectionArgs, sortOrder);
        
        if (cursor != null) {
            // A new cursor starts before the first row, so moveToNext visits every row, including
            // the first.
            while (cursor.moveToNext()) {
                Resume resume = new Resume();
                resumes.add(cursor2Resume(cursor, resume));
            }
            cursor.close();
        }
        
        return resumes;
    }
    
    public static int querySingleCount(Context context, String userId,
            String targetId) {
        // count(*) makes the provider return one row holding one integer instead of every resume.
        // The result is 0 if no cursor or no row comes back.
        String[] projection = new String[] { "count(*)" };
        String selection = "userid"
                + " =? and " + "targetid" + " = ?";
        String[] selectionArgs = new String[] { userId, targetId};

        Cursor cursor = context.getContentResolver().query(JwProvider.RESUME_URI, projection, selection,
                selectionArgs, null);
        int count = 0;
        if(cursor!=null){
            if(cursor.moveToFirst()){
                count = cursor.getInt(0); 
            }
            cursor.close();
        }
        return count;
    }
    public static Resume json2Resume(JSONObject object,String userId){
        // Null, JSONObject.NULL and an object with no keys all return null rather than an empty
        // Resume.
        if (null == object ||object == JSONObject.NULL || object.length()<=0) {
            return null;
        }
        Resume resume = new Resume();
        resume.setUserId(userId);
        resume.setTargetId(object.optString("targetId"));
        // optString gives an empty string for a missing key, and Integer.parseInt then throws
        // NumberFormatException, so all four date fields must be present as numeric strings.
        resume.setBeginMonth(Integer.parseInt(object.optString("beginMonth")));
        resume.setBeginYear(Integer.parseInt(object.optString("beginYear")));
        resume.setCompany(object.optString("company"));
        resume.setDepartment(object.optString("department"));
        resume.setEndMonth(Integer.parseInt(object.optString("endMonth")));
        resume.setEndYear(Integer.parseInt(object.optString("endYear")));
        resume.setTitle(object.optString("title"));
        resume.setType(object.optString("type"));
        resume.setCreatTime(object.optString("createTime"));
        // The JSON workId becomes the resume id, which is part of the row key in the table.
        resume.setResumeId(object.optString("workId"));
        return resume;
    }

}
