/*
 * ListActivity base that reports every resume and pause to JwApplication.activityResume and
 * activityPaused, after the framework callback has run.
 */
package com.pellezo.card;

import android.app.ListActivity;

import com.pellezo.card.app.JwApplication;

public class BaseListActivity extends ListActivity {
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
