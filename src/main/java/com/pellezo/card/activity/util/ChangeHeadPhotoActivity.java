/*
 * Lets the user pick a new head photo through a float window that CardController shows, then hands
 * the chosen image URL back to the caller. The picked image arrives through onNewIntent as a "url"
 * extra. mIsFinish ties the lifecycle callbacks together: leaving and coming back with no photo
 * closes the screen, and a delivered photo keeps it open. With backType BACK_NORMAL the URL is
 * returned as the activity result; otherwise the class named in the "class" extra is started with
 * it.
 */
package com.pellezo.card.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.controller.home.CardController;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.FloatWindow;

public class ChangeHeadPhotoActivity extends YNCommonActivity {

	public static final int RESULT_OK = 200;

	public static final int BACK_NORMAL = 0;
	public static final int BACK_START_ACTIVITY = 1;

	/** -1: initial, 0: paused (finish on resume), 1: photo received */
	public int mIsFinish = -1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		new CardController(this).showGetPhoto(new FloatWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the window finishes the activity only if it has not been paused and no
				// photo has arrived.
				if (mIsFinish == -1)
					finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android pauses the activity before it calls onNewIntent, which sets 1, so only a return
		// without a photo finishes here.
		if (mIsFinish == 0) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsFinish = 0;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mIsFinish = 1;
		String url = intent.getStringExtra("url");
		if (getBackType() == BACK_NORMAL) {
			getIntent().putExtra("url", url);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent newIntent = new Intent(this, getFromClass());
			newIntent.putExtra("url", url);
			startActivity(newIntent);
		}
	}

	private int getBackType() {
		return getIntentInt("backType");
	}

	private Class getFromClass() {
		Class thisClass = null;
		try {
			// If the "class" extra cannot be loaded, this returns null.
			thisClass = Class.forName(getIntentString("class"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return thisClass;
	}

	public static void start(Context context, String imageUrl) {
		Intent intent = new Intent(context, ChangeHeadPhotoActivity.class);
		intent.putExtra("url", imageUrl);
		context.startActivity(intent);
	}

	public static void open(Activity context) {
		open(context, "", BACK_NORMAL);
	}

	public static void open(Activity context, String className, int type) {
		Intent intent = new Intent(context, ChangeHeadPhotoActivity.class);
		intent.putExtra("class", className);
		intent.putExtra("backType", type);
		// RESULT_OK (200) is passed here as the request code, not as a result code.
		context.startActivityForResult(intent, RESULT_OK);
	}
}
