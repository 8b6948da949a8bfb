/*
 * Selects cards for the group message screen, leaving out type '1' and '2' cards, cards with
 * targetid '0', and cards whose mobile or email contains the username read from preferences.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.memory.ICardIndexer;

/**
 * 
 * 匹配群发短信界面中的卡片显示状态
 *
 */
public class GroupMsgCardFilter implements ICardFilter {
	
	private String username;
	
	public GroupMsgCardFilter() {
		// The username is read once at construction, so a filter built before the stored username
		// changes keeps the old name.
		username = PreferenceWrapper.get("username", "");
	}

	@Override
	public boolean match(ICardIndexer indexer) {
		return (!"-1".equals(indexer.getTargetid()) || indexer.hasMobile())
				&& !"2".equals(indexer.getCardtype())
				&& !"1".equals(indexer.getCardtype()) 
				&& (indexer.getCard().getMobile() == null || !indexer.getCard().getMobile().contains(username))
				&& (indexer.getCard().getEmail() == null || !indexer.getCard().getEmail().contains(username))
				&& !"0".equals(indexer.getTargetid());
	}

	@Override
	public String toSql() {
		// single quotes are doubled so the name stays inside the SQL literal
		String safeName = username == null ? null : username.replace("'", "''");
		return "targetid<>'0' and email not like '%" + safeName
				+ "%' and mobile not like '%" + safeName + "%' and cardtype='0'"
				+ " and (targetid<>'-1' or mobile <>'')";
	}

}
