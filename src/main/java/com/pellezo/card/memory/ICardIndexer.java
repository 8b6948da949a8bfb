/*
 * Common view of a card index entry, implemented by MemCard and by the full Card. CardList and
 * MemCard copy or wrap any implementer through these getters, and entries are ordered through
 * Comparable.
 */
package com.pellezo.card.memory;

import com.pellezo.card.entity.Card;

public interface ICardIndexer extends Comparable<ICardIndexer> {
	
	String getTag();
	
	String getCardid();
	
	String getNameindex();

	String getTargetid();

	String getGroupids();

	String getStore();

	String getIsnew();

	String getCardtype();
	
	long getTimestamp();
	
	boolean hasMobile();
	
	Card getCard();

	void setTag(String tag);
	
	void setCardid(String cardid);
	
	void setNameindex(String nameindex);
	
	void setTargetid(String targetid);
	
	void setGroupids(String groupids);
	
	void setStore(String store);
	
	void setIsnew(String isnew);
	
	void setCardtype(String cardtype);
	
}
