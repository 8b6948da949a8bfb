/*
 * Holds the string code for an initial card's status.
 */
package com.pellezo.card.finals;

public class CardStatus {

	/**
	 * 初始名片
	 */
	public static final String INIT_CARD = "2";
}
