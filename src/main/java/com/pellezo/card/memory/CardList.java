/*
 * Linked list of MemCard entries that accepts any ICardIndexer. A full Card is wrapped in a new
 * MemCard, a MemCard is stored as it is, and any other implementer is ignored. toList copies out
 * the entries that pass an optional filter.
 */
package com.pellezo.card.memory;

import com.pellezo.card.entity.Card;
import com.pellezo.card.memory.filter.ICardFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CardList extends LinkedList<MemCard> {

	private static final long serialVersionUID = 1L;
	
	public CardList() {
		super();
	}

	/**
	 * An implementer that is neither a Card nor a MemCard is dropped without notice.
	 */
	public void add(int location, ICardIndexer object) {
		if (object instanceof Card) {
			Card card = (Card) object;
			add(location, new MemCard(card));
		} else if (object instanceof MemCard) {
			MemCard memCard = (MemCard) object;
			add(location,memCard);
		}
		
	}
	
	/**
	 * Returns false when the object is of neither type and nothing was added.
	 */
	public boolean add(ICardIndexer object) {
		boolean b = false;
		if (object instanceof Card) {
			Card card = (Card) object;
			b =  add(new MemCard(card));
		} else if (object instanceof MemCard) {
			MemCard memCard = (MemCard) object;
			b =  add(memCard);
		}
		return b;
	}

	/**
	 * Returns the entry previously at location, as LinkedList.set does, or null when the object is
	 * of neither type and nothing was replaced.
	 */
	public MemCard set(int location, ICardIndexer object) {
		MemCard memCard = null;
		if (object instanceof Card) {
			Card card = (Card) object;
			memCard = set(location, new MemCard(card));
		} else if (object instanceof MemCard) {
			memCard = (MemCard) object;
			memCard = set(location, memCard);
		}
		return memCard;
	}

	/**
	 * A null filter keeps every entry; for an empty list the result is the shared immutable empty
	 * list, so callers must not add to it in that case.
	 */
	public List<MemCard> toList(ICardFilter cardFilter) {
		List<MemCard> cardList = null;
		if (size() > 0) {
			cardList = new ArrayList<MemCard>(size());
			for (MemCard card : this) {
				if ((cardFilter == null || cardFilter.match(card))) {
					cardList.add(card);
				}
			}
		} else {
			cardList = Collections.emptyList();
		}
		return cardList;
	}
}
