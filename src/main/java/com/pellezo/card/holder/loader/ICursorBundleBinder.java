/*
 * Contract for wrapping a queried cursor with index data computed from the same query arguments.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;

/**
 * 选择完游标后，对游标加包装查询排序信息
 *
 */
public interface ICursorBundleBinder {
	Cursor bundleCursorAdapter(Context context, Cursor cursor, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);
	
	
}
