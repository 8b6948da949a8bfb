/*
 * Selects every card except the one with the given id, and match accepts all cards when that id is
 * empty; the SQL form also excludes middleresult '2'.
 */
package com.pellezo.card.memory.filter;

import android.text.TextUtils;

import com.pellezo.card.memory.ICardIndexer;

public class NotMineCardFilter implements ICardFilter {
	private String cardId;
	
	public NotMineCardFilter(String cardId) {
		this.cardId = cardId;
	}

	@Override
	public boolean match(ICardIndexer indexer) {
		return TextUtils.isEmpty(cardId)
				|| (indexer != null 
				&& !cardId.equals(indexer.getCardid()));
	}

	@Override
	public String toSql() {
		return "cardid <>'" + escapeLiteral(cardId) + "' and middleresult<>'2'";
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
