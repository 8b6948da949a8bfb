/*
 * Loads a user's uploaded, successful cards from the card provider, with an optional ICardFilter
 * clause appended once when the loader is built. On each load, loadInBackground may add a content
 * LIKE term for the search URIs. It takes a two-part letter query when the card URI is sorted by
 * nameindex or companyindex, lets an optional ICursorBundleBinder wrap the cursor with index
 * extras, and then puts the base selection back. The static copyOf helpers resize arrays by
 * padding at the front.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.memory.filter.ICardFilter;

import java.util.Arrays;

public class CardFilterLoader extends NoObserverCursorLoader {

	protected String userid;

	private ICursorBundleBinder cursorBinder;

	private  int mType = -1;
	
	/**
	 * 搜索的关键词。
	 */
	private String query;

	public CardFilterLoader(Context context, String userid) {
		this(context, userid, null);
	}

	public CardFilterLoader(Context context, String userid, ICardFilter filter) {
		this(context, userid, filter, null);
	}

	public CardFilterLoader(Context context, String userid, ICardFilter filter,
			ICursorBundleBinder binder) {
		this(context, userid, filter, binder, false);
	}

	public CardFilterLoader(Context context, String userid, ICardFilter filter,
			ICursorBundleBinder binder, boolean isSelectTarget) {
		super(context);
		this.userid = userid;
		setUri(JwProvider.CARD_CONTENT_URI);
		// The second placeholder is bound to "4", so rows whose sync is 4 are left out.
		String selection = "userid=? and isupload='1' and issuccess='1' and cardtype<>'1' and "
				+ "sync!=? and middleresult<>1 ";
		// Target mode also requires a nonzero targetId and drops middleresult 2.
		if (isSelectTarget) {
			selection = "userid=? and targetId <> '0' and isupload='1' and issuccess='1' and cardtype<>'1' and "
					+ "sync!=? and middleresult<>1"
					+ " and middleresult<>2";
		}

		String[] selectionArgs = { userid, "4" };
		setSelection(selection);
		// The filter's SQL is joined with " and " as plain text, while the arguments stay the two
		// values set below.
		if (filter != null) {
			appendSelection(filter.toSql());
		}
		setSelectionArgs(selectionArgs);
		cursorBinder = binder;
	}
	
	public void setType(int type){
		this.mType = type;
	}

	@Override
	public Cursor loadInBackground() {

		// Saved so that the search clause added below lasts for this load only. Without the
		// restore at the end, each load would append another "content like ?".
		String baseSelection = mSelection;
		String[] baseSelectionArgs = mSelectionArgs;
		// Uri objects are compared by reference, so search is enabled only by the exact constant
		// instances.
		if (getUri() != null
				&& ((getUri() == JwProvider.CARD_SEARCH_URI) || (getUri() == JwProvider.CARD_SEARCH_FAVORATE_URI))
				&& !TextUtils.isEmpty(query)) {
			String newSelection = null;
			if (TextUtils.isEmpty(mSelection)) {
				newSelection = "content like ?";
			} else {
				newSelection = mSelection + " and content like ?";
			}

			// Example: base args {userid, "4"} with query "abc" give {userid, "4", "%abc%"}.
			int nums = mSelectionArgs == null ? 0 : mSelectionArgs.length;
			String[] newSelectionArgs = null;
			if (nums == 0) {
				newSelectionArgs = new String[] { "%" + query + "%" };
			} else {
				newSelectionArgs = new String[nums + 1];
				System.arraycopy(mSelectionArgs, 0, newSelectionArgs, 0, nums);
				newSelectionArgs[nums] = "%" + query + "%";
			}

			mSelection = newSelection;
			mSelectionArgs = newSelectionArgs;

		}

		Cursor cursor = null;
		// Sorting by nameindex or companyindex uses the split letter query instead of the plain
		// provider query.
		if (getUri() != null
				&& getUri() == JwProvider.CARD_CONTENT_URI
				&& !TextUtils.isEmpty(getSortOrder())
				&& (getSortOrder().contains("nameindex") || getSortOrder()
						.contains("companyindex"))) {
			cursor = queryCardSortByNameindex();
		} else {
			cursor = super.loadInBackground();
		}

		if (cursorBinder != null) {
			if(cursorBinder instanceof CardLetterCountBinder){
				((CardLetterCountBinder) cursorBinder).setSort(getSortOrder());
			}
			// The binder sees the search-extended selection, because the base selection is
			// restored only afterwards.
			cursor = cursorBinder.bundleCursorAdapter(getContext(), cursor,
					getProjection(), getSelection(), getSelectionArgs(),
					getSortOrder());
		}

		mSelection = baseSelection;
		mSelectionArgs = baseSelectionArgs;
		return cursor;
	}

	private Cursor queryCardSortByNameindex() {
		// The sort order is spliced into SUBSTR, so on this path it must be a bare column name; a
		// trailing "desc" would not parse.
		final String SUB_STR = "SUBSTR(" + getSortOrder() + ",1,1) letter";
		int len = getProjection().length;
		String[] newProjection = new String[len + 1];
		System.arraycopy(getProjection(), 0, newProjection, 0, len);
		newProjection[len] = SUB_STR;
		// Rows whose first character is a lowercase a to z come first and all other rows after,
		// since MergeCursor concatenates the two results in array order. Both queries also require
		// a nonzero targetId.
		String letterPlus = " And targetId <> '0'   and letter>='a' and letter<='z'";
		String notLetterPlus = " And targetId <> '0'   and (letter<'a' or letter>'z')";
		Cursor cursor = getContext().getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, newProjection, getSelection() + letterPlus,
				getSelectionArgs(), getSortOrder());
		Cursor notLetterCursor = getContext().getContentResolver().query(
				JwProvider.CARD_CONTENT_URI, newProjection,
				getSelection() + notLetterPlus, getSelectionArgs(),
				getSortOrder());

		return new MergeCursor(new Cursor[] { cursor, notLetterCursor });
	}

	public ICursorBundleBinder getCursorBinder() {
		return cursorBinder;
	}

	public void setCursorBinder(ICursorBundleBinder cursorBinder) {
		this.cursorBinder = cursorBinder;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Joins with " and " unless the current selection is empty; empty input is ignored.
	 */
	public void appendSelection(String selection) {
		if (TextUtils.isEmpty(selection)) {
			return;
		}
		String oldSelection = this.getSelection();
		oldSelection += (TextUtils.isEmpty(oldSelection) ? selection
				: (" and " + selection));
		setSelection(oldSelection);
	}

	/**
	 * Grows by padding the front with defaultValue and shrinks by keeping the head. Example:
	 * {1,2,3} to length 5 with default 0 gives {0,0,1,2,3}, and {1,2,3} to length 2 gives {1,2}.
	 */
	public static int[] copyOf(int[] original, int newLength, int defaultValue) {
		int[] newArray = new int[newLength];
		int min = Math.min(original.length, newLength);
		int padLength = newLength - min;
		if (padLength > 0) {
			System.arraycopy(original, 0, newArray, padLength, min);
			Arrays.fill(newArray, 0, padLength, defaultValue);
		} else {
			System.arraycopy(original, -padLength, newArray, 0, newLength);
		}
		return newArray;
	}

	public static String[] copyOf(String[] original, int newLength,
			String defaultValue) {
		String[] newArray = new String[newLength];
		int min = Math.min(original.length, newLength);
		int padLength = newLength - min;
		if (padLength > 0) {
			System.arraycopy(original, 0, newArray, padLength, min);
			Arrays.fill(newArray, 0, padLength, defaultValue);
		} else {
			System.arraycopy(original, -padLength, newArray, 0, newLength);
		}
		return newArray;
	}

	/**
	 * Same layout rules as the int version.
	 */
	public static Cursor[] copyOf(Cursor[] original, int newLength,
			Cursor defaultValue) {
		Cursor[] newArray = new Cursor[newLength];
		int min = Math.min(original.length, newLength);
		int padLength = newLength - min;
		if (padLength > 0) {
			System.arraycopy(original, 0, newArray, padLength, min);
			Arrays.fill(newArray, 0, padLength, defaultValue);
		} else {
			System.arraycopy(original, -padLength, newArray, 0, newLength);
		}
		return newArray;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
