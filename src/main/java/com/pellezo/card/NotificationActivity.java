/*
 * Handles a notification tap. An extra "card" of "0" resets Card.newNumeber, and "1" resets
 * Card.faileNumber. The finally block then opens NavigatTabActivity and closes, even when the
 * extras are missing or unreadable.
 */
package com.pellezo.card;

import android.os.Bundle;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.entity.Card;

public class NotificationActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		try {
			@SuppressWarnings("unused")
			Bundle bundle = new Bundle();
			bundle = this.getIntent().getExtras();
			if (bundle.getString("card").equals("0")) {
				Card.newNumeber = 0;
			} else if (bundle.getString("card").equals("1")) {
				Card.faileNumber = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			NavigatTabActivity.open(this);
			finish();

		}

	}
}
