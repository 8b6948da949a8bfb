/*
 * Builds one user's card-holder list as a single IndexCursor. Up to four content-provider parts
 * are stacked by a MergeCursor in this order: a one-row placeholder when images are still
 * processing, cloud cards, new cards, and then the remaining cards indexed either by the first
 * letter of nameindex or by lastupdate date. The "letter" and "letterCount" extras hold the labels
 * and row counts in that same order, so the counts add up to the merged cursor's rows. The letter
 * path reads the projection's length, so setProjection must be called before loading.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.pellezo.card.dao.IndexCursor;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.tool.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CardHolderLoader extends CursorLoader {

	/**
	 * The loader's own query state; the overridden getters and setters below read and write these
	 * fields instead of the parent's.
	 */
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	private SimpleDateFormat format = new SimpleDateFormat();

	private String monthFormat = "yyyy-MM";

	/**
	 * Used for day labels, and also the pattern parseDay applies to the yyyy-MM-dd strings
	 * returned by SQLite's date().
	 */
	private String dayFormat = "yyyy-MM-dd";

	private String userid;

	private boolean isSortByLetter;

	public CardHolderLoader(Context context, String userid, boolean isSortByLetter) {
		super(context);
		this.userid = userid;
		this.isSortByLetter = isSortByLetter;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = queryCardHolder(getContext(), userid, projection,
				selection, selectionArgs);
		return cursor;
	}

	private Cursor queryCardHolder(Context context, String userid,
			String[] projection, String selection, String[] selectionArgs) {
		// The final order is set later by prepending: new cards, then cloud cards, then the
		// processing row end up ahead of the main cards.
		int process = queryProcessingCount(context, userid);
		Cursor cloudCardCursor = queryCloudCard(context, projection, userid);
		Cursor newCardCursor = queryNewCard(context, projection, userid);
		Cursor cardCursor = null;
		if(isSortByLetter){
			cardCursor = queryCardSortByLetter(context, projection, userid);
		}else{
			cardCursor = queryCardSortByDate(context, projection, userid);
		}

		// Both lists come from the main cursor's extras and are edited in place, so the labels
		// stay aligned with the cursors list as parts are prepended.
		Bundle extras = cardCursor.getExtras();
		ArrayList<String> letter = extras
				.getStringArrayList("letter");
		ArrayList<Integer> letterCount = extras
				.getIntegerArrayList("letterCount");

		List<Cursor> cursors = new LinkedList<Cursor>();
		cursors.add(cardCursor);

		int count = newCardCursor.getCount();
		// Empty parts are closed and get no label, so the index never shows an empty section.
		if (count == 0) {
			newCardCursor.close();
		} else {
			cursors.add(0, newCardCursor);
			letter.add(0, "new");
			letterCount.add(0, count);
		}

		count = cloudCardCursor.getCount();
		if (count == 0) {
			cloudCardCursor.close();
		} else {
			cursors.add(0, cloudCardCursor);
			letter.add(0, "cloud");
			letterCount.add(0, count);
		}

		if (process > 0) {
			// A zero-column cursor with one blank row, so its count is 1 whatever process is.
			// Example: process 3, two cloud cards, no new cards and four "a" cards give labels
			// process, cloud, a with counts 1, 2, 4 over 7 rows.
			MatrixCursor mc = new MatrixCursor(new String[] {});
			mc.newRow();
			cursors.add(0, mc);
			letter.add(0, "process");
			letterCount.add(0, 1);
		}

		String[] newLetter = new String[letter.size()];
		int[] newLetterCount = new int[letterCount.size()];
		int length = letter.size();
		for (int i = 0; i < length; i++) {
			newLetter[i] = letter.get(i);
			newLetterCount[i] = letterCount.get(i);
		}

		Cursor merge = new MergeCursor(cursors.toArray(new Cursor[cursors
				.size()]));
		// The plain arrays replace the list values under the same keys in that bundle.
		extras.putStringArray("letter", newLetter);
		extras.putIntArray("letterCount", newLetterCount);
		
		IndexCursor cursor = new IndexCursor(merge);
		cursor.setExtras(extras);
		return cursor;
	}

	private int queryProcessingCount(Context context, String userid) {
		String[] projections = { "count(0)" };
		// Counts this user's image rows whose issuccess is not '3'.
		String selection = "userid=? and issuccess <> '3'";
		String[] selectionArgs = { userid };
		String orderBy = "dateline desc";

		Cursor cursor = context.getContentResolver().query(
				JwProvider.IMAGE_CONTENT_URI, projections, selection,
				selectionArgs, orderBy);

		// Stays 0 when the provider returns null or no row.
		int result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}

		return result;
	}

	private Cursor queryCloudCard(Context context, String[] projection,
			String userid) {
		// Cloud part: rows with middleresult 2, newest dateline first.
		String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and middleresult = 2";
		String[] selectionArgs = { userid, "4" };
		String sortOrder = "dateline desc";

		Cursor cursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);

		return cursor;
	}

	private Cursor queryNewCard(Context context, String[] projection,
			String userid) {
		// New part: rows with isnew '1000', newest dateline first.
		String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and isnew ='1000'";
		String[] selectionArgs = { userid, "4" };
		String sortOrder = "dateline desc";

		Cursor cursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);

		return cursor;
	}

	private Cursor queryCardSortByLetter(Context context, String[] projection,
			String userid) {
		// Adds the first character of nameindex as a "letter" column so the selection can test it.
		final String SUB_STR = "SUBSTR(nameindex,1,1) letter";
		int len = projection.length;
		String[] newProjection = new String[len + 1];
		System.arraycopy(projection, 0, newProjection, 0, len);
		newProjection[len] = SUB_STR;
		// middleresult<>2 and isnew='0' keep the cloud and new cards, which have their own parts,
		// out of this one.
		String selection = "userid=? and issuccess='1' and cardtype<>'1' and sync!=? and "
				+ "middleresult<>1 and middleresult<>2 and isnew='0'";
		// These are text comparisons, so only a lowercase a to z counts as a letter, and uppercase
		// letters, digits and other characters go under "#". A null nameindex matches neither
		// query.
		String letterPlus = " and letter>='a' and letter<='z'";
		String notLetterPlus = " and (letter<'a' or letter>'z')";
		String[] selectionArgs = { userid, "4" };
		String sortOrder = "nameindex";
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, newProjection, selection + letterPlus,
				selectionArgs, sortOrder);
		Cursor notLetterCursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, newProjection, selection + notLetterPlus,
				selectionArgs, sortOrder);

		int notLetterCount = notLetterCursor.getCount();

		String[] countProjection = { SUB_STR, "count(0)" };
		// The unbalanced ")" and "(letter" depend on the selection being wrapped in parentheses,
		// which gives a group by on letter.
		String groupby = ")  group by (letter";

		// Counts only the letter rows under the same filter, giving one row per distinct letter.
		Cursor indexCursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, countProjection, selection + letterPlus + groupby,
				selectionArgs, sortOrder);
		List<String> letters = new ArrayList<String>();
		List<Integer> letterCounts = new ArrayList<Integer>();

		indexCursor.moveToFirst();
		while (!indexCursor.isAfterLast()) {
			String letter = indexCursor.getString(0);
			int count = indexCursor.getInt(1);
			letters.add(letter);
			letterCounts.add(count);
			indexCursor.moveToNext();
		}
		indexCursor.close();
		// "#" goes last, matching the non-letter cursor that MergeCursor places after the letter
		// rows.
		if (notLetterCount > 0) {
			letters.add("#");
			letterCounts.add(notLetterCount);
		}

		Cursor result = null;
		// The non-letter part is merged only when it has rows; otherwise it is closed.
		if (notLetterCount > 0) {
			result = new MergeCursor(new Cursor[] { cursor, notLetterCursor });
		} else {
			result = cursor;
			notLetterCursor.close();
		}
		Bundle bundle = new Bundle();
		// The casts hold because both lists were built as ArrayList.
		bundle.putStringArrayList("letter",
				(ArrayList<String>) letters);
		bundle.putIntegerArrayList("letterCount",
				(ArrayList<Integer>) letterCounts);

		IndexCursor ic = new IndexCursor(result);
		ic.setExtras(bundle);

		return ic;
	}

	@Override
	public String[] getProjection() {
		return projection;
	}

	@Override
	public void setProjection(String[] projection) {
		this.projection = projection;
	}

	@Override
	public String getSelection() {
		return selection;
	}

	@Override
	public void setSelection(String selection) {
		this.selection = selection;
	}

	@Override
	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	@Override
	public void setSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
	}

	@Override
	public String getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	private Cursor queryCardSortByDate(Context context, String[] projection,
			String userid) {

		String selection = "userid=? and issuccess='1' and cardtype<>'1' and sync!=? and "
				+ "middleresult<>1 and middleresult<>2 and isnew='0'";
		String[] selectionArgs = { userid, "4" };
		String orderby = "lastupdate";
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, projection, selection,
				selectionArgs, orderby);
		DebugLog.logd("test", "bundleDateCountExtras start");
		// 按天分组
		String dayColumn = "date(lastupdate/1000, 'unixepoch', 'localtime')";
		String[] countProjection = { dayColumn + " as date", "count(*) as count"};

		String groupby = ") group by (date";

		IndexCursor result = null;
		// Only adjacent equal labels merge, so the group rows must arrive in date order for each
		// earlier month to form one section. This query orders by the sortOrder field.
		Cursor indexCursor = context.getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, countProjection, selection + groupby,
				selectionArgs, sortOrder);
		try {
			// These are only initial capacities; the lists grow through add in addOrUpdateCount.
			int groupCount = indexCursor.getCount();
			ArrayList<String> letters = new ArrayList<String>(groupCount);
			ArrayList<Integer> letterCount = new ArrayList<Integer>(groupCount);
			int count = 0;
			// 本月开始时间
			long monthStart = getMonthStart();
			indexCursor.moveToFirst();
			while (!indexCursor.isAfterLast()) {
				String day = indexCursor.getString(0);
				int cardCount = indexCursor.getInt(1);
				// The day starts at local midnight, matching the default time zone used by monthStart.
				long timeDay = parseDay(day);
				// Days in the current month keep a day label, while earlier days are folded into a
				// label for the start of their month.
				if (timeDay < monthStart) {
					long timeMonth = getMonthStart(timeDay);
					count = addOrUpdateCount(letters, letterCount, count,
							groupCount, getTimestampString(timeMonth, false),
							cardCount);
				} else {
					count = addOrUpdateCount(letters, letterCount, count,
							groupCount, getTimestampString(timeDay, true),
							cardCount);
				}
				indexCursor.moveToNext();
			}

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("letter", letters);
			bundle.putIntegerArrayList("letterCount", letterCount);
			result = new IndexCursor(cursor);
			result.setExtras(bundle);
		} finally {
			// Closed even when parseDay throws.
			indexCursor.close();
		}
		return result;
	}

	/**
	 * Parses in the default time zone, so the result is that day's local midnight. A string that
	 * cannot be parsed becomes an IllegalArgumentException carrying that string.
	 */
	private long parseDay(String day) {
		try {
			return new SimpleDateFormat(dayFormat, Locale.US).parse(day).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
	}

	/**
	 * Switches the shared formatter between the month and day patterns before each use.
	 */
	private String getTimestampString(long time, boolean day) {
		if (day) {
			format.applyLocalizedPattern(dayFormat);
		} else {
			format.applyLocalizedPattern(monthFormat);
		}
		Date date = new Date(time);
		return format.format(date);
	}

	/**
	 * 添加或者修改count
	 * 
	 * @param letters
	 *            字符数据，用于存放时间或者字母。
	 * @param letterCount
	 *            字符统计，统计时间或字母的数量。
	 * @param count
	 *            当前已记录字符
	 * @param nums
	 *            最多记录字符
	 * @param letter
	 *            需要修改的字符
	 * @param defualtcount
	 *            记录的数量
	 * @return 返回最新的已记录字符
	 */
	private int addOrUpdateCount(ArrayList<String> letters,
			ArrayList<Integer> letterCount, int count, int nums,
			String letter, int defualtcount) {
		// An empty label or a negative count returns 0, so the next call refills from the first
		// slot.
		if (TextUtils.isEmpty(letter) || defualtcount < 0) {
			return 0;
		}

		int current = -1;
		// Only the previous label is compared, ignoring case.
		if (count > 0 && letter.equalsIgnoreCase(letters.get(count - 1))) {
			current = count - 1;
		} else {
			current = count;
			count++;
		}

		// Stops at nums, the number of grouped rows, and returns it.
		if (current >= nums) {
			return nums;
		}

		// A slot that already exists is overwritten and its count increased; a slot past the end
		// is appended. Example: with labels {A, B} and count 2, label B adds to slot 1, while
		// label C is appended as slot 2.
		if (current < letters.size()) {
			letters.set(current, letter);
			int curCount = letterCount.get(current);
			letterCount.set(current, curCount + defualtcount);
		} else {
			letters.add(letter);
			letterCount.add(defualtcount);
		}

		return count;
	}

	private long getMonthStart() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		return getMonthStart(calendar);
	}

	private long getMonthStart(long time) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(time);
		return getMonthStart(calendar);
	}

	/**
	 * Moves the given calendar to the first of its month at 00:00:00.000 in the default time zone,
	 * which is also the zone Calendar.getInstance(Locale) uses.
	 */
	private long getMonthStart(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		DebugLog.logd("test", "getMonthStart:" + calendar.toString());
		return calendar.getTimeInMillis();
	}
}
