/*
 * Loads one user's cards from the Cards DAO, matching the userid column against the inherited
 * userid field, with company as the last query argument.
 */
package com.pellezo.card.holder.loader;

import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.data.UserSharePreferences;

public class CardCompanyLoader extends CardFilterLoader {

	public CardCompanyLoader(Context context, String userid) {
		super(context, UserSharePreferences.getId());
	}

	/**
	 * Does not call the parent's load, so the parent's selection, search query and cursor binder
	 * are not applied here.
	 */
	@Override
	public Cursor loadInBackground() {
		Cards card = new Cards();
		Cursor cursor = card.rawQuery(Card.DISPLAY_COLUMNS,
				new String[] { "userid" }, new String[] { userid },
				"company");
		return cursor;
	}
}
