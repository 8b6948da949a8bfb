/*
 * Builds an alphabetical index for a card list and attaches it to the list cursor. One grouped
 * query counts cards per first character of the sort column for characters between 'a' and 'z'. A
 * second query counts every other card. Both counts go as parallel "letter" and "letterCount"
 * arrays into the extras of an IndexCursor that wraps the unchanged base cursor. setSort must be
 * called before bundleCursorAdapter, because mSort supplies the column the SUBSTR expression
 * reads.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.pellezo.card.dao.IndexCursor;
import com.pellezo.card.dao.JwProvider;

import java.util.Locale;

public class CardLetterCountBinder implements ICursorBundleBinder {
	
	
	//用于取首字母的排序列
	private String mSort = "";
	
	
	@Override
	public Cursor bundleCursorAdapter(Context context, Cursor baseCursor,
			String[] projection, String selection, String[] selectionargs,
			String sortOrder) {
		
		// The first character is aliased as letter so that the WHERE filters and the GROUP BY
		// below can refer to it by name.
		final String SUB_STR = "SUBSTR(" + mSort +",1,1) letter";
		
		// The comparisons are case-sensitive, so a card whose first character is 'B' fails this
		// range and is counted by the non-letter query instead.
		final String letterPlus = " and letter>='a' and letter<='z'";
		final String notLetterPlus = " and (letter<'a' or letter>'z')";
		
		
		final String[] letterProjection = { SUB_STR, "count(0)" };
		// This text closes one parenthesis and opens another, so it forms valid SQL only when the
		// query wraps the selection in parentheses; the GROUP BY it injects yields one row per
		// letter.
		final String groupby = " And targetId <> '0'  )   group by (letter";
		
		String[] letters = new String[0];
		
		int[] letterCount = new int[0];
		//对应每个字母的条目数量
		Cursor lCursor = context.getContentResolver().query(
								JwProvider.CARD_CONTENT_URI,
								letterProjection, selection + letterPlus + groupby,
								selectionargs, "letter");
		// If the query returns null, both arrays stay empty and only the "#" entry below can be
		// added.
		if (lCursor != null) {
			final int length = lCursor.getCount();
			letters = new String[length];
			letterCount = new int[length];
			for (int i = 0; i < length; i++) {
				lCursor.moveToPosition(i);
				final String letter = lCursor.getString(0);
				final int count = lCursor.getInt(1);
				// Upper-casing with Locale.US turns "b" into "B" whatever the device locale is.
				letters[i] = letter.toUpperCase(Locale.US);
				letterCount[i] = count;
			}
			lCursor.close();
		}
		
		// 查询非字母条目的数目
		Cursor qCursor = context.getContentResolver().query(
								JwProvider.CARD_CONTENT_URI,
								new String[] { "count(0)", SUB_STR },
								selection + notLetterPlus + " And targetId <> '0'", selectionargs, null);
		
		//存在非字母的值
		int count =  0;
		
		if (qCursor != null) {
			if (qCursor.moveToFirst()) {
				count = qCursor.getInt(0);
			}
			qCursor.close();
		}
	
		// For example, letters [A, C] with counts [3, 2] and 4 non-letter cards become [A, C, #]
		// with counts [3, 2, 4].
		if (count > 0) {
			final int length = letters.length;
			String[] newLetter = new String[length + 1];
			int[] newLetterCount = new int[length + 1];
			System.arraycopy(letters, 0, newLetter, 0, length);
			System.arraycopy(letterCount, 0, newLetterCount, 0, length);
			newLetter[length] = "#";// 表示非字母开头的
			newLetterCount[length] = count;

			letters = newLetter;
			letterCount = newLetterCount;
		}
		
		
		Bundle bundle = new Bundle();
		bundle.putStringArray("letter", letters);
		bundle.putIntArray("letterCount", letterCount);
		
		IndexCursor indexCursor = new IndexCursor(baseCursor);
		indexCursor.setExtras(bundle);
		return indexCursor;
	}
	
	
	
	public void setSort(String sortOrder) {
		this.mSort = sortOrder;
	}

	

}
