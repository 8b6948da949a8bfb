/*
 * A menu delegate that adds nothing, passing the activity and callback straight to MenuDelegate.
 */
package com.pellezo.card.menu;

import android.app.Activity;

public class CardDetailMenuDelegate extends MenuDelegate {

	public CardDetailMenuDelegate(Activity activity, MenuCallback menuCallback) {
		super(activity, menuCallback);
	}

}
