/*
 * Selects cards other than the given card id that lack targetid '0'; an empty id makes match
 * accept every card.
 */
package com.pellezo.card.memory.filter;

import android.text.TextUtils;

import com.pellezo.card.memory.ICardIndexer;

public class NotMineAndClerkFilter implements ICardFilter {
	private String cardId;
	
	public NotMineAndClerkFilter(String cardId) {
		this.cardId = cardId;
	}

	@Override
	public boolean match(ICardIndexer indexer) {
		return TextUtils.isEmpty(cardId)
				|| (indexer != null 
				&& !cardId.equals(indexer.getCardid())
				&& !indexer.getTargetid().equals("0"));
	}

	@Override
	public String toSql() {
		// A null cardId becomes the text null through String.valueOf, and single quotes are
		// doubled so the id stays inside the SQL string.
		return "cardid <>'" + escapeLiteral(cardId) + "' and targetId <> '0' and middleresult<>2 ";
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
