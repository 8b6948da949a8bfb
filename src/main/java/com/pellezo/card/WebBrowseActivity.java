/*
 * Opens a web-view screen for a given URL and title. start() shows a short toast instead of
 * launching when the URL is empty; otherwise it puts the URL as the intent data and the title as
 * an extra. onCreate copies these, plus an optional target id, into inherited fields.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Web 浏览公用 Activity
 * 
 */
public class WebBrowseActivity extends BaseWebViewActivity {

	public static final String ACTION_VIEW_WEB = "jwmobile.action.view.Web";
	public static final String EXTRA_TARGETID = "targetid";
	private static final String EXTRA_TITLE = "title";

	/**
	 * Null and "" both count as empty here, so no intent with missing data is ever started from
	 * this method.
	 */
	public static void start(Activity starter, String title, String url) {
		if(TextUtils.isEmpty(url)){
			Toast.makeText(starter, starter.getString(R.string.url_null), Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(starter, WebBrowseActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra(EXTRA_TITLE, title);
			starter.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mUrl = getIntent().getData().toString();
		mTargetId = getIntent().getStringExtra(EXTRA_TARGETID);
		// The fields are assigned before super.onCreate so they are already set when the base
		// class's onCreate runs; the target id is only present when a caller adds EXTRA_TARGETID
		// itself.
		super.onCreate(savedInstanceState);
	}
}
