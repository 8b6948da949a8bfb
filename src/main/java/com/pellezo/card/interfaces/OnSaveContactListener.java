/*
 * Callback that reports contact-saving progress as an integer percentage.
 */
package com.pellezo.card.interfaces;

public interface OnSaveContactListener {

	void onContactProgress(int percent);
}
