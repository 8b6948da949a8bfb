/*
 * Loads the filtered card list and appends extra sections after it: unclassified cards (targetId
 * '0'), cloud cards and a recognition-queue count. A section is added only when its cursor is
 * non-empty, and the first two are skipped in bulk mode. Each appended cursor also adds a name
 * ("new", "cloud" or "process") and a count to the "letter" and "letterCount" arrays read from the
 * base cursor's extras. This keeps the index arrays in the same order as the cursors in the
 * MergeCursor. The result is an IndexCursor over the merge carrying the updated bundle.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;

import com.pellezo.card.dao.IndexCursor;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.memory.filter.ICardFilter;

/**
 * 卡名片loader
 */
public class HolderLoader extends CardFilterLoader {

	/**
	 * Only the five-argument constructor sets this; the other constructors leave it false, so the
	 * new and cloud sections stay eligible.
	 */
	private boolean bulkMode;
	
	public HolderLoader(Context context, String userid, ICardFilter cardFilter
			, ICursorBundleBinder bundleBinder, boolean bulkMode) {
		super(context, userid, cardFilter, bundleBinder, bulkMode);
		this.bulkMode = bulkMode;
	}


	public HolderLoader(Context context, String userid, ICardFilter cardFilter) {
		super(context, userid, cardFilter);
	}
	
	
	public HolderLoader(Context context, String userid) {
		super(context, userid);
	}

	@Override
	public Cursor loadInBackground() {
		// The base cursor's extras carry the letter index built by the bundle binder; arrays that
		// are missing are replaced by empty ones below.
		Cursor baseCurosr = super.loadInBackground();
		Cursor[] cursors = new Cursor[] { baseCurosr };
		// 取出分组信息
		Bundle bundle = baseCurosr.getExtras();
		String[] names = bundle.getStringArray("letter");
		int[] counts = bundle.getIntArray("letterCount");
		
		if (names == null)
			names = new String[0];
		if (counts == null)
			counts = new int[0];
		
		if (!bulkMode) {
			// 查询未分类名片
				Cursor newCursor = queryNewCard(getContext(), getProjection(), getUserid());
				if (newCursor != null) {
					if (newCursor.getCount() > 0) {
						cursors = CardFilterLoader.copyOf(cursors, cursors.length + 1, newCursor);
						names = CardFilterLoader.copyOf(names, names.length + 1, "new");
						counts = CardFilterLoader.copyOf(counts, counts.length + 1, newCursor.getCount());
					} else {
						// Empty cursors are closed here because they are not merged and nothing
						// else would release them.
						newCursor.close();
					}
				}
		}
		
		
		 	// 云名片
			Cursor cloudCursor = queryCloudCard(getContext(), getProjection(), getUserid());
			// The cloud query runs even in bulk mode, but there its cursor is only closed and
			// never merged.
			if (cloudCursor != null  && !bulkMode) {
				if (cloudCursor.getCount() > 0) {
					cursors = CardFilterLoader.copyOf(cursors, cursors.length + 1, cloudCursor);
					names = CardFilterLoader.copyOf(names, names.length + 1, "cloud");
					counts = CardFilterLoader.copyOf(counts, counts.length + 1, cloudCursor.getCount());
				} else {
					cloudCursor.close();
				}
			} else if (cloudCursor != null) {
				cloudCursor.close();
			}
		
		
			//识别队列名片
			Cursor processCursor = queryProcessCount(getContext(), getUserid());
			if (processCursor != null) {
				// This cursor holds a single aggregate row, so the section is indexed with count
				// 1; for example, 5 pending images give one merged row whose pcount is 5.
				if (processCursor.moveToFirst() && processCursor.getInt(0) > 0) {	
					cursors = CardFilterLoader.copyOf(cursors, cursors.length + 1, processCursor);
					names = CardFilterLoader.copyOf(names, names.length + 1, "process");
					counts = CardFilterLoader.copyOf(counts, counts.length + 1, 1);
				} else {
					processCursor.close();
				}
			}
		
			// The merge order is base, new, cloud, process, the same order in which the names were
			// appended.
			MergeCursor mCursor = new MergeCursor(cursors);
			//重组
			bundle.putStringArray("letter", names);
			bundle.putIntArray("letterCount", counts);
			
			IndexCursor resultCursor = new IndexCursor(mCursor);
			resultCursor.setExtras(bundle);
			return resultCursor;
	}
	
	
	/**
	 * 查询扫描队列
	 */
	private Cursor queryProcessCount(Context context, String userid) {
		final String[] projections = new String[] { "count(0) as pcount" };
		// This counts the user's images whose issuccess is not '3'.
		final String selection = "userid=? and issuccess <> '3'";
		final String[] selectionArgs = new String[] { userid };
		final String orderBy = "dateline desc";
		Cursor cursor = context.getContentResolver().query(JwProvider.IMAGE_CONTENT_URI,
				projections, selection, selectionArgs, orderBy);
		return cursor;
	}
	
	
	
	/**
	 * 查询云名片
	 */
	private Cursor queryCloudCard(Context context, String[] projection,
			String userid) {
		// Cloud cards are successfully recognized, have cardtype other than '1', have sync other
		// than "4" and have middleresult 2; bulk mode also excludes unclassified cards.
		String selection = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and middleresult = 2";
		String newselection = "userid=? and targetId <> '0' and issuccess='1' and cardtype <> '1' and sync!=? and middleresult = 2";
		if(bulkMode){
			selection = newselection;
		}
		final String[] selectionArgs = new String[] { userid, "4" };
		final String sortOrder = "dateline desc";
		Cursor cursor = context.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
		return cursor;
	}
	
	
	/**
	 * 查询未分类的
	 */
	private Cursor queryNewCard(Context context, String[] projection,
			String userid) {
		// Unclassified cards are those with targetId '0', listed newest first.
		final String selection = "userid=? and targetId = '0'";
		final String[] selectionArgs = new String[] { userid };
		final String sortOrder = "dateline desc";
		Cursor cursor = context.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
		return cursor;
	}
	
}
