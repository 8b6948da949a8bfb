/*
 * Lists new cards with a letter index; initData loads them on the calling thread from
 * NewCardController.getNewCard. Opening a card records its position. When control returns here,
 * that entry is removed, together with a letter header left with no cards below it, and the screen
 * finishes once one entry remains. The right button asks for confirmation, then marks every entry
 * through changeNewCard on a worker thread and finishes.
 */
package com.pellezo.card.activity.newcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.controller.newcard.NewCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.ui.newcard.NewCardListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;

/**
 * 新的名片
 */
public class NewCardActivity extends YNCommonActivity {
	private NewCardListView mListView;
	private NewCardController.Info mInfo;
	private LetterListView mLetterListView;
	private NewCardController mController;
	/**
	 * Index of the card last opened, or -1; notRunStartResume uses it and resets it.
	 */
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_new_cards,
				R.string.newcard, R.string.jw_have_red);
	}

	@Override
	protected void initTopBarView() {
		super.initTopBarView();
		mBarView.setTitle("新的名片");
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new NewCardController(this);
		// Loaded before the views exist; setViewData binds it without a null check.
		mInfo = mController.getNewCard();
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (NewCardListView) findViewById(R.id.list);
		mLetterListView = (LetterListView) findViewById(R.id.letter);
	}

	@Override
	protected void setViewData() {
		super.setViewData();

		mListView.setAdapter(mInfo.cards);

		mLetterListView.setMyLetters(mInfo.letter);
		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// The scan runs over every entry, so when several share the letter, the
						// last match's setSelection call takes effect.
						for (int i = 0; i < mInfo.cards.size(); i++) {
							String value = mInfo.cards.get(i).getNameindex();
							if (!StringUtil.isEmpty(value)) {
								if (value.equals(s)) {
									mListView.setSelection(i);
								}
							}
						}
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Card card = mInfo.cards.get(position);
				// Only entries with a cardID are recorded, so header-like entries never get
				// removed as viewed cards.
				mPosition = StringUtil.isEmpty(card.cardID) ? -1 : position;
				if (!StringUtil.isEmpty(card.cardID)) {
					Intent intent = new Intent(NewCardActivity.this,
							CardDetailActivity.class);
					intent.putExtra("cardId", card.getCardID());
					intent.putExtra("userId", card.getUserID());
					intent.putExtra("fcount", card.getfCardsCount());
					intent.putExtra("actType",
							card.getCompanyType() ? "2" : "1");
					intent.putExtra("isNew", card.getIsnew());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();
		// The bounds check skips removal if the list no longer holds that index.
		if (mPosition >= 0 && mInfo != null && mInfo.cards != null
				&& mPosition < mInfo.cards.size()) {
			mInfo.cards.remove(mPosition);
			// One entry left after removal is treated as nothing more to view. For example,
			// [header, card] with the card opened at 1 leaves size 1 and finishes.
			if (mInfo.cards.size() == 1) {
				ToastUtil.showSuccess("已查看所有的名片");
				finish();
			} else {
				// For [A, a1, B, b1] with b1 opened at 3: after removal the size is 3, entry 2 is
				// header B with no cardID, and 3 >= size, so B is dropped from both the list and
				// the letters.
				Card card = mInfo.cards.get(mPosition - 1);
				// a letter header left without any card below it is removed too
				if (StringUtil.isEmpty(card.cardID)
						&& (mPosition >= mInfo.cards.size()
								|| StringUtil.isEmpty(mInfo.cards.get(mPosition).cardID))) {
					if ((mPosition - 1) >= 0) {
						mInfo.cards.remove(mPosition - 1);
					}
					mInfo.letter.remove(card.getNameindex());
					mLetterListView.postInvalidate();
				}
				mListView.notifyDataSetChanged();
			}
			mPosition = -1;
		}
	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		showRemindBox(new String[] { "取消", "确定" }, "将所有的新名片全部设为已读", "提示");
	}

	@Override
	protected void onRemindBoxRightButtonClick(int position) {
		super.onRemindBoxRightButtonClick(position);
		// The progress dialog is shown only for lists of 200 or more entries.
		if (mInfo.cards.size() >= 200) {
			showProgressDialog();
		}
		seeAllCard();
	}

	private void seeAllCard() {
		// changeNewCard runs off the UI thread; the toast, dialog close and finish are posted back
		// through the list view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mInfo.cards.size(); i++) {
					Card card = mInfo.cards.get(i);
					mController.changeNewCard(card);
				}
				if (mListView != null) {
					mListView.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showSuccess("已查看所有的名片");
							closeProgressDialog();
							finish();
						}
					});
				}
			}
		}).start();
	}


	public static void open(Context context) {
		Intent intent = new Intent(context, NewCardActivity.class);
		context.startActivity(intent);
	}
}
