/*
 * Base class for data-access helpers. By default it binds to the app context and the shared
 * DaoBase helper. Static helpers run a raw SQL query through a Cards instance and either return
 * the rows as JSON text or pick named values out of that JSON.
 */
package com.pellezo.card.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.data.JSON;
import com.yn.framework.data.SQLGETetWritableData;
import com.yn.framework.system.ContextManager;

public abstract class SQLUtil extends SQLGETetWritableData {

    public SQLUtil(Context context, SQLiteOpenHelper sql) {
        super(context, sql);
    }

    public SQLUtil() {
        this(ContextManager.getContext(), DaoBase.getInstance(ContextManager.getContext()));
    }

    public static String rawQueryToJSON(String sql) {
        return toJSON(new Cards().rawQuery(sql));
    }

    /**
     * Returns one string per key, in the order given; for example, keys ("a", "b") give a
     * two-element array. With no keys the array is empty, but the query still runs.
     */
    public static String[] rawQueryItem(String sql, String... key) {
        JSON json = new JSON(rawQueryToJSON(sql));
        String[] rs = new String[key.length];
        int i = 0;
        for (String k : key)
            rs[i++] = json.getStrings(k);
        return rs;
    }
}
