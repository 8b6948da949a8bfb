/*
 * Plain holder for one import result. It pairs a local card id with a card id, a context id and a
 * timestamp, all kept as strings and read and written through getters and setters.
 */
package com.pellezo.card.http.model;

public class ImportResultBean {
	private String localCardId, timeStamp, contextId, cardId;

	public String getLocalCardId() {
		return localCardId;
	}

	public void setLocalCardId(String localCardId) {
		this.localCardId = localCardId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
