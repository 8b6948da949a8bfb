/*
 * Settings screen with one checkbox that controls the "invite" preference. Its first state comes
 * from the "active" value, and any later toggle writes both preferences back. Unchecking also
 * records behaviour action "6005".
 */
package com.pellezo.card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Tool;

public class FavoritesSettingActivity extends BaseActivity {
	public CheckBox mCb_selectBox;
	public Button btn_backButton;
	private TextView mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritessetting);

		mCb_selectBox = (CheckBox) findViewById(R.id.cb_notify);
		btn_backButton = (Button) findViewById(R.id.btn_favoritesettingback);
		mView = (TextView) findViewById(R.id.mv);
		mView.setText(Tool.ToDBC(getString(R.string.favoritescardtip)));
		
		// An "active" value of "0" forces the box checked and puts "invite" as "1"; "3" forces it
		// unchecked and commits "0". Any other value mirrors the stored "invite", which defaults
		// to "1".
		if (PreferenceWrapper.get("active", "0").equals("0")) {
			mCb_selectBox.setChecked(true);
			PreferenceWrapper.put("invite", "1");
		} else if (PreferenceWrapper.get("active", "0").equals("3")){
			mCb_selectBox.setChecked(false);
			PreferenceWrapper.put("invite", "0");
			PreferenceWrapper.commit();
		} else {
			if (PreferenceWrapper.get("invite", "1").equals("1")) {
				mCb_selectBox.setChecked(true);
			} else {
				mCb_selectBox.setChecked(false);
			}
		}

		// The listener is attached after the initial setChecked calls, so setting up the screen
		// does not write preferences or log the action.
		mCb_selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferenceWrapper.put("invite", "1");
				} else {
					PreferenceWrapper.put("invite", "0");
					// Opting out also sets "active" to "2", so on later visits the box follows the
					// stored "invite" value.
					PreferenceWrapper.put("active", "2");
					Behaviour.addAction("6005", FavoritesSettingActivity.this);
				}
				PreferenceWrapper.commit();
			}
		});

		btn_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
