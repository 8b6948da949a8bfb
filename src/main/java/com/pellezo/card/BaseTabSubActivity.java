/*
 * Back goes to the hosting parent activity, or finishes this activity when there is no parent.
 */
package com.pellezo.card;

public class BaseTabSubActivity extends BaseActivity {
	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			finish();
		}
	}
}
