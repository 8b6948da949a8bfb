/*
 * Queries the current user's classified, successfully recognized cards whose cardtype is not '1'
 * and whose sync is not "4", ordered by nameindex, and returns the raw cursor.
 */
package com.pellezo.card.holder.newloader;

import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.yn.framework.data.UserSharePreferences;

public class CardSelectByType {
	private Context mContext = null;
	public static final int SORT_COMPANY = 1;
	public static final int SORT_NAME = 2;
	public static final int SORT_TIME = 3;
	
	public CardSelectByType(Context context){
		mContext = context;
	}

	/**
	 * The query runs synchronously on the calling thread, and the user id is read from
	 * UserSharePreferences at call time.
	 */
	public Cursor loadInBackground() {
		final String selection = "userid=? and targetId <> '0' and issuccess='1' and cardtype <> '1' and sync!=?";
		final String[] selectionArgs = new String[] { UserSharePreferences.getId(), "4" };
		final String sortOrder = "nameindex";
		Cursor cursor = mContext.getContentResolver()
				.query(JwProvider.CARD_CONTENT_URI,
						Card.DISPLAY_COLUMNS, selection,
						selectionArgs, sortOrder);
									
		return cursor;
	}

	

}
