package com.yn.framework.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table (getTableName) of the database that the given helper opens. Where
 * clauses built from key and value arrays join "key=?" with "and"; the value "@NULL" stands for
 * "key is null". Models are mapped to rows by field name, matched to column names ignoring case.
 */
public abstract class SQLGETetWritableData {

    /**
     * Value that makes a where key test for null instead of equality.
     */
    private static final String NULL_VALUE = "@NULL";

    protected Context mContext;
    protected SQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * Text of the last statement a subclass built or this class ran.
     */
    protected String sql;

    public SQLGETetWritableData(Context context, SQLiteOpenHelper helper) {
        mContext = context;
        mSQLiteOpenHelper = helper;
    }

    protected abstract String getTableName();

    private SQLiteDatabase getDatabase() {
        return mSQLiteOpenHelper.getWritableDatabase();
    }

    public Cursor rawQuery(String sql) {
        this.sql = sql;
        return getDatabase().rawQuery(sql, null);
    }

    /**
     * select columns from the table where whereKeys match whereValues, sorted by orderBy ("" for
     * none).
     */
    public Cursor rawQuery(String[] columns, String[] whereKeys, String[] whereValues, String orderBy) {
        List<String> args = new ArrayList<String>();
        String where = where(whereKeys, whereValues, args);
        return getDatabase().query(getTableName(), columns, where, args.toArray(new String[args.size()]),
                null, null, orderBy == null || orderBy.length() == 0 ? null : orderBy);
    }

    public void execSql(String sql) {
        this.sql = sql;
        getDatabase().execSQL(sql);
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    /**
     * Commits what ran since beginTransaction.
     */
    public void endTransaction() {
        SQLiteDatabase db = getDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public long insert(ContentValues values) {
        return getDatabase().insert(getTableName(), null, values);
    }

    /**
     * Inserts one row with keys[i] set to values[i].
     */
    public long insert(String[] keys, String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            contentValues.put(keys[i], values[i]);
        }
        return insert(contentValues);
    }

    /**
     * Inserts the model's non-empty fields that are columns of the table.
     */
    public long insert(Object model) {
        return insert(toValues(model));
    }

    /**
     * Writes the model's non-empty column fields to the rows matching the non-empty column fields
     * of where.
     */
    public int update(Object model, Object where) {
        ContentValues whereValues = toValues(where);
        List<String> keys = new ArrayList<String>(whereValues.keySet());
        String[] values = new String[keys.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = whereValues.getAsString(keys.get(i));
        }
        return update(toValues(model), keys.toArray(new String[keys.size()]), values);
    }

    public int update(String key, String value, String whereKey, String whereValue) {
        return update(new String[]{key}, new String[]{value}, whereKey, whereValue);
    }

    public int update(String[] keys, String[] values, String whereKey, String whereValue) {
        return update(keys, values, new String[]{whereKey}, new String[]{whereValue});
    }

    public int update(String[] keys, String[] values, String[] whereKeys, String[] whereValues) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            contentValues.put(keys[i], values[i]);
        }
        return update(contentValues, whereKeys, whereValues);
    }

    /**
     * Runs values[i] against the rows matching whereKeys and whereArgs[i], all in one transaction.
     */
    public void updateBatch(ContentValues[] values, String[] whereKeys, String[][] whereArgs) {
        beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                update(values[i], whereKeys, whereArgs[i]);
            }
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    private int update(ContentValues values, String[] whereKeys, String[] whereValues) {
        List<String> args = new ArrayList<String>();
        String where = where(whereKeys, whereValues, args);
        return getDatabase().update(getTableName(), values, where, args.toArray(new String[args.size()]));
    }

    private static String where(String[] keys, String[] values, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                where.append(" and ");
            }
            if (NULL_VALUE.equals(values[i])) {
                where.append(keys[i]).append(" is null");
            } else {
                where.append(keys[i]).append("=?");
                args.add(values[i]);
            }
        }
        return where.length() == 0 ? null : where.toString();
    }

    /**
     * One new model per row of the query, its fields set from the columns of the same name.
     */
    public <T> List<T> getDataObject(String sql, Class<T> cls) throws InstantiationException, IllegalAccessException {
        List<T> list = new ArrayList<T>();
        Cursor cursor = rawQuery(sql);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                T model = cls.newInstance();
                for (Field field : fields(cls)) {
                    int index = indexOf(columns, field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        setField(model, field, cursor.getString(index));
                    }
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        Cursor cursor = rawQuery("select * from " + getTableName() + " limit 0");
        String[] columns = cursor.getColumnNames();
        cursor.close();
        for (Field field : fields(model.getClass())) {
            int index = indexOf(columns, field.getName());
            if (index < 0) {
                continue;
            }
            try {
                Object value = field.get(model);
                if (value != null && value.toString().length() != 0) {
                    values.put(columns[index], value.toString());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void setField(Object model, Field field, String value) throws IllegalAccessException {
        Class<?> type = field.getType();
        try {
            if (type == String.class) {
                field.set(model, value);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, Integer.valueOf(value));
            } else if (type == long.class || type == Long.class) {
                field.set(model, Long.valueOf(value));
            } else if (type == double.class || type == Double.class) {
                field.set(model, Double.valueOf(value));
            } else if (type == float.class || type == Float.class) {
                field.set(model, Float.valueOf(value));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, "1".equals(value) || Boolean.parseBoolean(value));
            }
        } catch (NumberFormatException e) {
            // the column holds no number; the field keeps its default
        }
    }

    /**
     * The rows of the cursor as a JSON array of objects, column name to value text; closes the
     * cursor.
     */
    public static String toJSON(Cursor cursor) {
        JSONArray rows = new JSONArray();
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return rows.toString();
    }
}
