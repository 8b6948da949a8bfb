package com.pellezo.card.http.model;

import com.pellezo.card.entity.Card;

/**
 * One receiver of the notice that my card changed, sent as JSON by gson (ChooseNotifyActivity):
 * a card from my card holder or a phone contact, with what the server needs to reach them.
 * targetId is the receiver's user id when they are a user, cardId the card they are known by.
 */
public class UpdateNotify {

	private String name;
	private String mobile;
	private String email;
	private String targetId;
	private String cardId;

	public UpdateNotify(Card card) {
		name = card.getAllName();
		mobile = card.getMobile();
		email = card.getEmail();
		targetId = card.getTargetId();
		cardId = card.getCardID();
	}

	public UpdateNotify(CachedContact contact) {
		name = contact.getName();
		mobile = contact.getMobile();
		email = contact.getEmail();
		targetId = contact.getCardUserId();
		cardId = contact.getCardId();
	}
}
