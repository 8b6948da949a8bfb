/*
 * Lightweight in-memory index entry for a card. It keeps the indexing fields as plain values and
 * holds the full Card only through a SoftReference, so the garbage collector may drop it under
 * memory pressure. getCard reloads a dropped card from the database by cardid and caches it again.
 * Each setter writes through to the cached Card while it is still reachable. Equality, hashing and
 * ordering use only cardid and nameindex.
 */
package com.pellezo.card.memory;

import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.tool.DebugLog;

import java.lang.ref.SoftReference;

public class MemCard implements ICardIndexer {
	private String tag;
	
	/**
	 * Null when the entry was built without a Card; a non-null reference may still have been
	 * cleared, which containsCard detects.
	 */
	private SoftReference<Card> card;
	
	private String cardid;
	private String nameindex;
	private String targetid;
	private String groupids;
	private String store;
	private String isnew;
	private String cardtype;
	private long timestamp;
	private boolean hasMobile;

	/**
	 * True only when a Card object is currently held, meaning getCard will not query the database.
	 */
	public boolean containsCard() {
		return card != null && card.get() != null;
	}
	
	/**
	 * On a cache miss with an empty cardid, a new blank Card is returned and nothing is cached, so
	 * each such call gives a different object. Otherwise the query result is cached, even when it
	 * is null, in which case the next call queries again.
	 */
	@Override
	public Card getCard() {
		Card cardObj = null;
		if (card != null) {
			cardObj = card.get();
			if (cardObj != null) {
				return cardObj;
			}
		}
		if (TextUtils.isEmpty(cardid)) {
			cardObj = new Card();
		} else {
			DebugLog.logd("CacheMainActivity", "not hit, query from db,cardid:" + cardid);
			cardObj = Cards.queryCardByCardid(JwApplication.getAppContext(), cardid);
			card = new SoftReference<Card>(cardObj);
		}
		return cardObj;
	}

	/**
	 * Replaces the cached reference without touching the index fields, so the fields can disagree
	 * with the new card.
	 */
	public void setCard(SoftReference<Card> card) {
		this.card = card;
	}

	public String getCardid() {
		return cardid;
	}

	/**
	 * Each setter updates the index field first, then the cached Card only if it has not been
	 * collected; a collected card is later reloaded from the database without the new value.
	 */
	public void setCardid(String cardid) {
		this.cardid = cardid;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setCardid(cardid);
			}
		}
	}

	public String getNameindex() {
		return nameindex;
	}

	public void setNameindex(String nameindex) {
		this.nameindex = nameindex;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setNameindex(nameindex);
			}
		}
	}

	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setTargetid(targetid);
			}
		}
	}

	public String getGroupids() {
		return groupids;
	}

	public void setGroupids(String groupids) {
		this.groupids = groupids;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setGroupids(groupids);
			}
		}
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setStore(store);
			}
		}
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setIsnew(isnew);
			}
		}
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setCardtype(cardtype);
			}
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * Equal when this entry has a non-empty cardid matching the other's, whatever the other's
	 * class; an entry with an empty cardid matches nothing.
	 */
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof ICardIndexer) {
			ICardIndexer target = (ICardIndexer) o;
			if (!TextUtils.isEmpty(getCardid())
					&& this.getCardid().equals(target.getCardid())) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Matches equals: entries with a cardid hash by it, and others fall back to identity hashing.
	 */
	@Override
	public int hashCode() {
		return TextUtils.isEmpty(getCardid()) ? super.hashCode() : getCardid().hashCode();
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
		
		if (card != null) {
			Card c = card.get();
			if (c != null) {
				c.setTag(tag);
			}
		}
	}

	public MemCard(Card card) {
		super();
		set(card);
	}

	public MemCard(ICardIndexer card) {
		super();
		set(card);
	}

	/**
	 * Copies every index field from the source. When the source is a full Card, it is also cached
	 * softly and hasMobile is recomputed from its mobile number instead of taken from hasMobile().
	 */
	private void set(ICardIndexer card) {
		this.cardid = card.getCardid();
		this.nameindex = card.getNameindex();
		this.targetid = card.getTargetid();
		this.groupids = card.getGroupids();
		this.store = card.getStore();
		this.isnew = card.getIsnew();
		this.cardtype = card.getCardtype();
		this.tag = card.getTag();
		this.timestamp = card.getTimestamp();
		this.hasMobile = card.hasMobile();
		if (card instanceof Card) {
			Card temp = (Card) card;
			this.card = new SoftReference<Card>(temp);
			this.hasMobile = !TextUtils.isEmpty(temp.getMobile()) ? true : false;
		}
	}

	/**
	 * Leaves every field null, so getCard returns a new blank Card until setCardid is called.
	 */
	public MemCard() {
		super();
	}

	public MemCard(String tag) {
		this.tag = tag;
	}

	/**
	 * Entries without a nameindex sort before those with one. Two entries without one are ordered
	 * by cardid, and equal nameindex values also fall back to cardid. For example, nameindex ""
	 * against "B" gives -1, and "A" with cardid "2" against "A" with cardid "1" gives a positive
	 * result.
	 */
	@Override
	public int compareTo(ICardIndexer another) {
		int i = 0;
		if (TextUtils.isEmpty(this.nameindex)
				&& TextUtils.isEmpty(another.getNameindex())) {
			i = this.cardid.compareTo(another.getCardid());
		} else if (TextUtils.isEmpty(this.nameindex)) {
			i = -1;
		} else if (TextUtils.isEmpty(another.getNameindex())) {
			i = 1;
		} else {
			i = this.nameindex.compareTo(another.getNameindex());
			if (i == 0) {
				i = this.cardid.compareTo(another.getCardid());
			}
		}
		return i;
	}

	@Override
	public boolean hasMobile() {
		return hasMobile;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

}
