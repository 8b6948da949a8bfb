/*
 * Card selection rules that each express one condition in two forms: contains tests a Card object
 * in memory, and toSql returns the matching SQL condition, so a list and a database query can be
 * filtered the same way. getCardCheckerByGroupid maps a group id to a rule: "-1" selects store
 * cards, "-2" selects privacy cards, and any other id selects cards that belong to that group.
 */
package com.pellezo.card.util;

import android.text.TextUtils;

import com.pellezo.card.entity.Card;
import com.pellezo.card.finals.SysConstants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CardCheckerFactory {

	public static final String MYLIST_ADDABLE = "mylistaddable";
	public static final String MYLIST_SHAREABLE = "mylistshareable";
	
	/**
	 * Implementations must keep contains and toSql equivalent, or filtering a loaded list and
	 * filtering a query would give different cards.
	 */
	public interface ICardChecker {
		public boolean contains(Card card);
		
		public String toSql();
	}
	
	
	public ICardChecker getCardCheckerByGroupid(String userid, final String groupid) {
		ICardChecker checker;
		// groupid must not be null, since equals is called on it.
		if (groupid.equals("-1")) {
			checker = new CardStoreChecker();
		} else if (groupid.equals("-2")) {
			checker = new CardPrivacyChecker();
		} else {
			checker = new CardGroupChecker(groupid);
		}
		
		return checker;
	}
	
	
	/**
	 * 名片仓库（公有名片）名片选择规则
	 *
	 */
	public static class CardStoreChecker implements ICardChecker {

		@Override
		public boolean contains(Card card) {
			// A null store value fails the test instead of throwing, because the literal is the
			// receiver.
			return "true".equals(card.getStore());
		}

		@Override
		public String toSql() {
			return "store = 'true'";
		}

	}
	
	
	/**
	 * 不是自己卡片的选择规则
	 */
	public static class NotMineCardChecker implements ICardChecker {
		private String cardid;
		
		public NotMineCardChecker(String cardid) {
			this.cardid = cardid;
		}

		@Override
		public boolean contains(Card card) {
			// An empty or null cardid excludes nothing, so every card passes, even a null card;
			// otherwise a card passes only when its id differs.
			return TextUtils.isEmpty(cardid) || (card != null && !cardid.equals(card.getCardID()));
		}

		@Override
		public String toSql() {
			return "cardid <>" + cardid;
		}

	}
	
	/**
	 * 不是自己卡片的选择规则
	 */
	public static class NotMineCardCheckerUseTargetId implements ICardChecker {
		private String targetId;

		public NotMineCardCheckerUseTargetId(String targetId) {
			this.targetId = targetId;
		}
		
		@Override
		public boolean contains(Card card) {
			// Same rule as NotMineCardChecker, but it compares the targetId field rather than the
			// card id.
			return TextUtils.isEmpty(targetId) || (card != null && !targetId.equals(card.targetId));
		}

		@Override
		public String toSql() {
			return "targetid <> " + targetId;
		}

	}
	
	
	/**
	 * 不是新卡的选择规则
	 */
	public static class NotNewCardChecker implements ICardChecker {

		
		@Override
		public boolean contains(Card card) {
			// isnew must be exactly "0"; a null cardtype counts as not "1" and still passes.
			return ("0".equals(card.isnew)) && (!"1".equals(card.getCardtype()));
		}

		@Override
		public String toSql() {
			return "isnew = '0' and cardtype<>'1'";
		}

	}
	
	/**
	 * 显示在mylist：可用名片列表“可加入群组”中的名片
	 */
	public static class MyListAddableGroupCardChecker implements ICardChecker {

		@Override
		public boolean contains(Card card) {
			// Both cardtype and store must be non-null, since equals is called on them directly.
			return card.getCardType().equals("0")
					&& card.getStore().equals("false");
		}

		@Override
		public String toSql() {
			return "cardtype='0' and store='false'";
		}

	}
	
	/**
	 * 显示在mylist：可分享的名片，排除指定名片
	 */
	public static class MyListShareableGroupCardChecker implements ICardChecker {
		String exceptCardId;

		public MyListShareableGroupCardChecker(String exceptCardId) {
			this.exceptCardId = exceptCardId;
		}

		@Override
		public boolean contains(Card card) {
			// cardID must be non-null; a null exceptCardId excludes nothing, so every type "0"
			// card passes.
			return (card.getCardType().equals("0") && (!card.cardID.equals(exceptCardId)));
		}

		@Override
		public String toSql() {
			return "cardtype='0' and cardid<>" + exceptCardId;
		}
	}
	
	/**
	 * 群组中包含了当前名片
	 */
	public static class CardGroupChecker implements ICardChecker {
		private String groupRegex;
		
		public CardGroupChecker(String groupid) {
			// Wrapping the id in separators matches whole entries only: with separator S, id 3
			// becomes S3S, which is not found in S13S, so group 13 does not count as group 3.
			groupRegex = SysConstants.GROUP_SEPARATOR + groupid + SysConstants.GROUP_SEPARATOR;
		}

		@Override
		public boolean contains(Card card) {
			// The stored group list gets the same outer separators, so the first and last entries
			// also match.
			String groupids = SysConstants.GROUP_SEPARATOR + card.getGroupID() + SysConstants.GROUP_SEPARATOR;
			return groupids.indexOf(groupRegex) > -1;
		}

		@Override
		public String toSql() {
			StringBuffer buffer = new StringBuffer();
		    // The SQL form wraps the groupname column in commas and tests groupRegex as a LIKE
		    // substring.
		    buffer.append("','||groupname||',' like \"%" + groupRegex + "%\"");
		    return buffer.toString();
		}

	}
	
	
	/**
	 * 隐私名片的选择规则
	 */
	public static class CardPrivacyChecker implements ICardChecker {

		@Override
		public boolean contains(Card card) {
			return "1".equals(card.getPrivacy());
		}

		@Override
		public String toSql() {
			return "privacy = '1'";
		}
		
	}
	
	
	/**
	 * cardid在给定的列表中
	 */
	public static class CardidChecker implements ICardChecker {
		private Set<String> ids;
		
		public CardidChecker(List<String> ids) {
			// A null or empty list gives an empty set, so contains is then false for every card.
			int id_count = ids == null ? 0 : ids.size();
			if (id_count == 0) {
				this.ids = Collections.emptySet();
			} else {
				this.ids = new HashSet<String>(id_count);
				this.ids.addAll(ids);
			}
		}
		
		@Override
		public boolean contains(Card card) {
			return card != null && !TextUtils.isEmpty(card.getCardID()) && ids.contains(card.getCardID());
		}

		@Override
		public String toSql() {
			StringBuffer buffer = new StringBuffer();
			Iterator<String> itor = ids.iterator();

			while (itor.hasNext()) {
				if (buffer.length() > 0) {
					buffer.append(',');
				}
				buffer.append(itor.next());
			}
			
			// With no ids the result is an empty string, not "cardid in ()", so callers must
			// handle an empty condition; ids a and b give "cardid in (a,b)" in set order.
			if (buffer.length() > 0) {
				buffer.insert(0, "cardid in (");
				buffer.append(')');
				
				return buffer.toString();
			}
			
			return "";
		}
		
	}
	
}
