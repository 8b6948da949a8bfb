/*
 * TabActivity base that reports every resume and pause to JwApplication.activityResume and
 * activityPaused, after the framework callback.
 */
package com.pellezo.card;

import android.app.TabActivity;

import com.pellezo.card.app.JwApplication;

public class BaseTabActivity extends TabActivity {
	@Override
	protected void onResume() {
		super.onResume();
		JwApplication.activityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JwApplication.activityPaused();
	}
}
