/*
 * Shows a menu of ways to add a card and starts the matching screen when one is tapped.
 * setViewData relies on initView having already found the container, because it tags each child
 * view with its position. onClick turns that tag back into an action, starting the image,
 * new-card, photo-album, contact-import or email screen. After any tagged row is handled, the
 * chooser finishes itself.
 */
package com.pellezo.card.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.ContactAddImportCardActivity;
import com.pellezo.card.ImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;

public class AddCardTypeChooseActivity extends YNCommonActivity {

	/**
	 * Container whose direct children are the tappable option rows; the order of the children
	 * fixes which action each row runs.
	 */
	private ViewGroup mLayoutView;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_add_card_type_choose,
				R.string.jw_add_new_card);
	}

	@Override
	protected void initView() {
		super.initView();

		mLayoutView = (ViewGroup) findViewById(R.id.layout);
	}

	@Override
	protected void setViewData() {
		super.setViewData();

		// Each child's position becomes its tag: the third child gets tag 2 and so opens the
		// photo-album chooser, so reordering the layout changes which action a row triggers.
		for (int i = 0; i < mLayoutView.getChildCount(); i++) {
			View view = mLayoutView.getChildAt(i);
			setOnClickListenerViews(view);
			view.setTag(i);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Views without an Integer tag get only the base-class click handling and do not close the
		// screen.
		if (v.getTag() != null && v.getTag() instanceof Integer) {
			switch ((Integer)v.getTag()) {
				case 0:
					ImageActivity.openMain(this);
					break;
				case 1:
					EditCardActivity.openNew(this, "");
					break;
				case 2:
					PicChooseActivity.open(this, 4);
					// Records two analytics events for the start of an album import.
					MobclickAgent.onEvent(getContext(), UmengKey.PHOTO_ALBUM_IMPORT);
					MobclickAgent.onEvent(getContext(), "ImportAlbumBegin");
					break;
				case 3:
					boolean isSuccess = PreferenceWrapper.get(UserSharePreferences.getId(), "contact_uploaded",false);
					if(isSuccess){
						ContactAddImportCardActivity.startFromMainImport(this);
						// Replaces the default transition with a slide-in-from-right animation for
						// the screen just started.
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else{
						ContactAddImportCardActivity.startFromMainImport(this);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					MobclickAgent.onEvent(getContext(), UmengKey.THE_ADDRESS_BOOK_IMPORT);
					MobclickAgent.onEvent(getContext(), "ImportContactBegin");
					break;
				case 4:
					IdentifyEmailActivity.open(this);
					break;
			}
			// Runs for every Integer tag, including values outside 0–4 that start nothing, so the
			// chooser always closes after a tagged row is tapped.
			finish();
		}
	}

	public static void open(Activity activity) {
		activity.startActivity(new Intent(activity, AddCardTypeChooseActivity.class));
	}
}
