/*
 * Selects type '0' cards, other than the one excluded id, that can receive group messages.
 */
package com.pellezo.card.memory.filter;

import android.text.TextUtils;

import com.pellezo.card.memory.ICardIndexer;

/**
 * 匹配可添加到群发短信列表的匹配
 * 
 *
 */
public class ShareableGroupCardFilter implements ICardFilter {

	String exceptCardId;

	public ShareableGroupCardFilter(String exceptCardId) {
		this.exceptCardId = exceptCardId;
	}

	@Override
	public boolean match(ICardIndexer indexer) {
		// In memory a mobile number is required, while the SQL form also accepts rows whose
		// targetId is neither '-1' nor '0'.
		return "0".equals(indexer.getCardtype())
				&& (TextUtils.isEmpty(exceptCardId) || !exceptCardId.equals(indexer.getCardid()))
				&& indexer.hasMobile();
	}

	@Override
	public String toSql() {
		return "cardtype='0' and cardid<>'" + escapeLiteral(exceptCardId)
				+ "' and ((mobile NOT NULL and mobile <> '') or (targetId <> '-1'"
				+ " and targetId <>'0')) and middleresult<>'2'";
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
