/*
 * Builds section-index extras for a date-sorted card list. One grouped count query buckets the
 * provider's cards into integer day numbers. Each bucket becomes a day label if it falls in the
 * current month, or a month label otherwise, and adjacent buckets with the same label are summed.
 * The labels and counts go into a Bundle under "letter" and "letterCount", which is set on an
 * IndexCursor wrapping the caller's cursor.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.dao.IndexCursor;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.tool.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CardDateCountBinder implements ICursorBundleBinder {

	/**
	 * Shared by every label; getTimestampString switches its pattern before each format call.
	 */
	private SimpleDateFormat format = new SimpleDateFormat();

	private String monthFormat;

	private String dayFormat;

	public CardDateCountBinder(String monthFormat, String dayFormat) {
		this.monthFormat = monthFormat;
		this.dayFormat = dayFormat;
	}

	@Override
	public Cursor bundleCursorAdapter(Context context, Cursor origin,
			String[] columns, String select, String[] args, String sortOrder) {
		DebugLog.logd("test", "bundleDateCountExtras start");
		// sortOrder must be a millisecond column with an optional "desc". Integer division then
		// yields days since the epoch, e.g. "lastupdate desc" becomes "lastupdate /86400000".
		String dayColumn = sortOrder.replaceAll("desc", "") + "/86400000";
		String[] countProjection = { dayColumn + " as date", "count(*) as count" };
		// The stray ")" and the unclosed "(date" only form valid SQL if the query builder wraps
		// the selection in parentheses, which turns this into a group by on the day column.
		String groupby = " And targetId <> '0' ) group by (date";

		IndexCursor cursor = null;
		Cursor indexCursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, countProjection, select + groupby,
				args, sortOrder);
		try {
			int groupCount = indexCursor.getCount();
			// Sized to the number of day groups. Merging can only leave trailing slots null or
			// zero; it never needs more slots than that.
			String[] letters = new String[groupCount];
			int[] letterCount = new int[groupCount];
			int count = 0;
			// 本月开始时间
			long monthStart = getMonthStart();
			indexCursor.moveToFirst();
			while (!indexCursor.isAfterLast()) {
				String day = indexCursor.getString(0);
				int cardCount = indexCursor.getInt(1);
				// Converts the day number back to milliseconds at midnight UTC of that day, e.g. 2
				// gives 172800000, then moves it to local midnight of the same calendar date.
				long timeDay = Long.parseLong(day) * 86400000L;
				timeDay -= TimeZone.getDefault().getOffset(timeDay);
				// Rows must arrive in date order, because addOrUpdateCount merges a label only
				// with the one directly before it.
				if(timeDay<monthStart){
					long timeMonth = getMonthStart(timeDay);
					count = addOrUpdateCount(letters, letterCount, count,
							groupCount, getTimestampString(timeMonth,false), cardCount);
				}else{
					count = addOrUpdateCount(letters, letterCount, count,
							groupCount, getTimestampString(timeDay,true), cardCount);
				}
				indexCursor.moveToNext();
			}

			Bundle bundle = new Bundle();
			bundle.putStringArray("letter", letters);
			bundle.putIntArray("letterCount", letterCount);
			cursor = new IndexCursor(origin);
			cursor.setExtras(bundle);
		} finally {
			if (indexCursor != null) {
				indexCursor.close();
			}
		}
		return cursor;
	}

	private String getTimestampString(long time, boolean day) {
		if (day) {
			format.applyLocalizedPattern(dayFormat);
		} else {
			format.applyLocalizedPattern(monthFormat);
		}
		Date date = new Date(time);
		return format.format(date);
	}

	private int addOrUpdateCount(String[] letters, int[] letterCount,
			int count, int nums, String letter, int defualtcount) {
		// An empty label or a negative count returns 0, so the next call starts filling from the
		// first slot again.
		if (TextUtils.isEmpty(letter) || defualtcount < 0) {
			return 0;
		}

		int current = -1;
		// Example: with count 2 and letters[1] already holding the same month label, current is 1,
		// count stays 2 and the day's cards are added to letterCount[1].
		if (count > 0 && letter.equalsIgnoreCase(letters[count - 1])) {
			current = count - 1;
		} else {
			current = count;
			count++;
		}

		if (current >= nums) {
			return nums;
		}

		letters[current] = letter;
		letterCount[current] += defualtcount;

		return count;
	}

	private long getMonthStart(){
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		return getMonthStart(calendar);
	}
	
	private long getMonthStart(long time){
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(time);
		return getMonthStart(calendar);
	}
	
	/**
	 * Moves the given calendar to the first of its month at 00:00:00.000 in the default time zone
	 * and returns that instant.
	 */
	private long getMonthStart(Calendar calendar){
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
