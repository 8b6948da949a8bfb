/*
 * Screen that shows the shooting tips layout under the tips title, with a static helper that
 * launches it.
 */
package com.pellezo.card.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;

public class ShootTipsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_shoot_tips, R.string.tips);
	}
	
	/**
	 * Starts the screen with a plain explicit intent that carries no extras.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, ShootTipsActivity.class);
		
		context.startActivity(intent);
	}
}
