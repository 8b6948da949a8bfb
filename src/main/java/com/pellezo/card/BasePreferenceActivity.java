/*
 * YNCommonActivity base that reports every resume and pause to JwApplication.activityResume and
 * activityPaused, after the superclass callback.
 */
package com.pellezo.card;

import com.pellezo.card.app.JwApplication;
import com.yn.framework.activity.YNCommonActivity;

public class BasePreferenceActivity extends YNCommonActivity {

	@Override
	public void onResume() {
		super.onResume();
		JwApplication.activityResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		JwApplication.activityPaused();
	}

}
