/*
 * Shows the update record of one card, identified by the intent's "id" extra. That id is supplied
 * as the request value for the update record list, and a background load fetches the card for the
 * current user to fill the header image, the name and the footer time. notRunStartResume starts
 * that background load.
 */
package com.pellezo.card.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.ui.card.UpdateRecordListView;
import com.pellezo.card.ui.util.HeadView;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.data.UserSharePreferences;

public class UpdateCardRecordActivity extends YNAutomaticActivity {
	
	private HeadView mHeadView;
	private TextView mNameTextView;
	private UpdateRecordListView mUpdateRecordListView;

	@Override
	protected int[] getHttpId() {
		// Matched by index with getHttpValue: row 0 holds the values for the update record list.
		return new int[] {R.id.updateRecordListView};
	}

	@Override
	protected String[][] getHttpValue() {
		return new String[][] {
				new String[] {getIntentString("id")}
		};
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_update_card_record, R.string.jw_update_record);
	}

	@Override
	protected void initView() {
		super.initView();
		mHeadView = (HeadView) findViewById(R.id.headView);
		mNameTextView = (TextView) findViewById(R.id.name);		
		mUpdateRecordListView = (UpdateRecordListView) findViewById(R.id.updateRecordListView);
	}

	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();
		startThreadRun();
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	@Override
	protected Object doBackground(Object... params) {
		// Looks the card up by the current user's id and the card id taken from the intent.
		return Cards.returnCardByCardId(this, UserSharePreferences.getId(), getIntentString("id"));
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		Card card = (Card) obj;
		mHeadView.setCard(card, 50, 50);
		mNameTextView.setText(card.getAllName());
		TextView timeTextView = (TextView) mUpdateRecordListView.getOtherFooterView().findViewById(R.id.time);
		String createTime = card.getLastupdate();
		// The last-update value is parsed only when it is non-empty and all digits, so "12345"
		// gives 12345 while an empty value or "abc" gives 0.
		timeTextView.setText(MessageActivity.parseDate(this, !TextUtils.isEmpty(createTime) && TextUtils.isDigitsOnly(createTime) ? Long.parseLong(createTime) : 0));
	}
	
	/**
	 * The id passed here becomes the "id" extra read by getHttpValue and doBackground.
	 */
	public static void open(Context context, String id) {
		Intent intent = new Intent(context, UpdateCardRecordActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
