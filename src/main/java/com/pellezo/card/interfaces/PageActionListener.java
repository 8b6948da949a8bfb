/*
 * Callback for page actions, each given the affected page position.
 */
package com.pellezo.card.interfaces;

public interface PageActionListener {

	void onBeginAction(int pos);

	void onLeftAction(int pos);

	void onRightAction(int pos);
}
