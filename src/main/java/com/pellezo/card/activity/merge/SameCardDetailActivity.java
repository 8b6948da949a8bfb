/*
 * Shows one group of duplicate cards taken from the static DATA list, and lets the user open,
 * drop, select, merge or ignore those cards. initIntentSave reads the group index. getCardList
 * points listData at DATA. setViewData builds the adapter, the click handlers and a footer holding
 * the merge and ignore actions. onResume re-reads DATA on later visits. The manual merge button
 * hands cards to CombineDetailActivity through DATA. The ignore path edits
 * FindSameCardThread.SAME_HASH_CARD_DEAL and then asks that thread to search again.
 */
package com.pellezo.card.activity.merge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.adapter.SameCardDetailAdapter;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;

import java.util.ArrayList;
import java.util.List;

public class SameCardDetailActivity extends YNCommonActivity {

	/**
	 * Shared input list. getCardList reads it, the manual merge button reassigns it before
	 * starting CombineDetailActivity, and onDestroy clears it.
	 */
	public static List<Card> DATA = null;

	private ListMenuFloatWindow mFloatWindow;

	/**
	 * 长按选中的位置
	 */
	private int mLongClickPosition;
	
	/**
	 * 位置
	 */
	private int mPosition = -1;

	/**
	 * 获取所有可用的相同名片
	 */
	public void getCardList() {
		// An index past the current number of groups falls back to the first group. For example, 3
		// with only three groups (valid 0..2) becomes 0.
		if (mPosition >= FindSameCardThread.getSameDealCount()) {
			mPosition = 0;
		}
		// listData becomes the same list object as DATA, not a copy, so removals from listData
		// also change DATA. With no cards the screen closes, and listData is still set to an empty
		// list so later size checks do not hit null.
		if (DATA != null && DATA.size() > 0) {
			listData = DATA;
		} else {
			listData = new ArrayList<Card>();
			finish();
		}

	}

	/**
	 * 适配器
	 *
	 */
	private SameCardDetailAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.card_same,
				R.string.combine_same_card, R.string.select);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared list so that a later instance starts without these cards.
		DATA = null;
	};

	@Override
	protected void initIntentSave(Bundle saveBundle) {
		super.initIntentSave(saveBundle);
		mPosition = this.getIntentInt("item_num");
	}

	@Override
	protected void initData() {
		super.initData();
		getCardList();
	}

	@Override
	public void initView() {

		findViewById(R.id.combine_same_card_bt).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list);
		selector = mBarView.getRightTextView();
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		initListView();

		findViewById(R.id.combine_same_card_text).setVisibility(View.GONE);

		adapter = new SameCardDetailAdapter(this, listData);
		getListView().setAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				@SuppressWarnings("unchecked")
				Card card = (Card) getListView().getAdapter().getItem(
						position);
				// In select mode a tap toggles the card's mark (1 selected, 0 not) and refreshes
				// the bar label. Otherwise it opens the card detail screen with request code 0,
				// which onActivityResult checks.
				if (mIsSelectMode && card != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (adapter.isSelect(card)) {
						holder.checkbox.setChecked(false);
						adapter.putSelect(card, 0);
					} else {
						holder.checkbox.setChecked(true);
						adapter.putSelect(card, 1);
					}
					dealBar();
				} else if (card != null) {
					Intent intent = new Intent(SameCardDetailActivity.this,
							CardDetailActivity.class);
					intent.putExtra("cardId", card.getCardID());
					intent.putExtra("userId", card.getUserID());
					intent.putExtra("fcount", card.getfCardsCount());
					// 1-个人、2-公司
					intent.putExtra("actType",
							card.getCompanyType() == true ? "2" : "1");
					intent.putExtra("isNew", card.getIsnew());
					intent.putExtra("from", "SameCardDetailActivity");
					intent.putExtra("position", position);
					// The quit option is offered only when there are more than two cards, the same
					// three-card threshold used by long press and dealBar.
					intent.putExtra("showQuitBtn", listData.size() > 2);
					startActivityForResult(intent, 0);
				}

			}
		});

		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View arg1, final int position, long arg3) {
						// Long press works only for groups of three or more, and it ignores the
						// footer row, whose position equals listData.size().
						if (listData.size() < 3 || position >= listData.size())
							return true;
						// The menu window is built once, and its callback reads
						// mLongClickPosition, so that field is set on every press before show.
						if (mFloatWindow == null) {
							mFloatWindow = new ListMenuFloatWindow(
									SameCardDetailActivity.this,
									new ListMenuFloatWindow.OnItemListener() {

										@Override
										public void onItemClick(String name) {
											switch (name) {
												case "不参与合并":
													listData.remove(mLongClickPosition);
													adapter.notifyDataSetChanged();
													break;
												default:
													break;
											}
										}
									});
						}
						mLongClickPosition = position;
						mFloatWindow.show(new String[]{"不参与合并"});
						return true; // 停止事件传给子类。
					}

				});
		// Both branches hide the selector. With three or more cards, every card starts out marked.
		if (listData.size() < 3) {
			selector.setVisibility(View.GONE);
		} else {
			selector.setVisibility(View.GONE);
			mIsSelectMode = false;
			dealBar();
			setAllSelected();
		}

		selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For fewer than three cards the selector toggles select mode and checkbox
				// visibility. Otherwise it switches between marking every card and clearing all
				// marks.
				if (listData.size() < 3) {
					mIsSelectMode = !mIsSelectMode;
					adapter.setCheckbox(mIsSelectMode);
					selector.setText(mIsSelectMode ? "取消" : "选择");
				}

				else {
					if (adapter != null && adapter.isAllSelect()) {
						selector.setText("全选");
						adapter.clearSelectCardList();
						adapter.notifyDataSetChanged();
					} else {
						setAllSelected();
					}
				}
			}

		});

	}

	private void initListView() {
		View mainTrialFooter = LayoutInflater.from(this).inflate(
				R.layout.card_same_foolter, null);
		getListView().addFooterView(mainTrialFooter);
		YNTextView btnNotPrompt = (YNTextView) mainTrialFooter
				.findViewById(R.id.not_prompt);
		btnNotPrompt.setOnBackListener(new OnYNBackListener() {
			@Override
			public boolean onItemClick(View cardView, int type, Object obj) {
				showRemindBox(new String[] { "取消", "确认" },
						"该组名片将不再被认为是重复的名片", "提示");
				return true;
			}
		});
		Button btnShoudongCombine = (Button) mainTrialFooter
				.findViewById(R.id.shoudong_combine);
		btnShoudongCombine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(SameCardDetailActivity.this,
						"MANUAL_MERGE");
				// In select mode only the marked cards go to CombineDetailActivity, and at least
				// two are required. Outside select mode the whole group is passed through DATA.
				if (mIsSelectMode) {
					List<Card> cards = adapter.getSelectCardList();
					DATA = cards;
					if (cards.size() <= 1) {
						ToastUtil.showFailMessage("最少选择两张或者两张以上的名片合并");
						return;
					}
				} else {
					DATA = listData;
				}

				Intent intent = new Intent(SameCardDetailActivity.this,
						CombineDetailActivity.class);
				intent.putExtra("index", mPosition);
				intent.putExtra("last", getIntent().getBooleanExtra("last", false));
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until setViewData has run, so this refresh waits for the views.
		// getCardList runs again because DATA may have been replaced, for example by the merge
		// button.
		if (adapter != null) {
			getCardList();
			// Groups of fewer than three cards leave select mode and drop their marks. Larger
			// groups clear their marks and then mark every card again.
			if (listData != null && listData.size() < 3) {
				adapter.setListCard(listData);
				adapter.notifyDataSetChanged();

				mIsSelectMode = false;
				mBarView.setRightTextView("选择");
				adapter.setCheckbox(mIsSelectMode);
				adapter.getSelectMap().clear();;
			} else {
				adapter.setListCard(listData);
				adapter.notifyDataSetChanged();
				adapter.getSelectMap().clear();;
				setAllSelected();
			}
			if (listData != null && listData.size() != 0) {
				Card card = listData.get(0);
				mBarView.setTitle(CardTool.getPersonCardName(card) + "的重复名片");
			}
			dealBar();
		}
	}

	private ListView mListView;

	private List<Card> listData;

	private boolean mIsSelectMode;

	private TextView selector;

	@Override
	protected void onRemindBoxRightButtonClick(int flag) {
		super.onRemindBoxRightButtonClick(flag);
		setAllSelected();
		List<Card> cards = adapter.getSelectCardList();
		
		// The partial branch needs select mode and at least two cards left outside the selection.
		// With 5 cards and 2 selected, 2 + 1 < 5 holds. With 4 selected the test fails and the
		// whole group is ignored instead.
		if (cards!= null && cards.size() + 1 < listData.size() && this.mIsSelectMode) {
			if (cards.size() != 0) {

				Cards bll_cards = new Cards();
				bll_cards.updateIsAdds(cards);

				listData.removeAll(cards);
				// If dropping the selected cards leaves their group with one card or none, nothing
				// is left to merge and the screen closes. Otherwise the list refreshes and the
				// title follows the new first card.
				if (removeIgCard(cards)) {
					ToastUtil.showSuccess("忽略合并名片成功");
					this.finish();
				} else {
					adapter.clearSelectCardList();
					adapter.notifyDataSetChanged();
					if (listData != null && listData.size() != 0) {
						Card card = listData.get(0);
						mBarView.setTitle(CardTool.getPersonCardName(card)
								+ "的重复名片");
					}
				}
				FindSameCardThread.reFindCard();
			} else {
				ToastUtil.showNormalMessage("请选择你不需要合并的名片");
				return;
			}

		} else {
			// The whole group is marked through updateIsAdds, taken out of the shared groups, and
			// the screen closes after a new search is requested.
			Cards bll_cards = new Cards();

			bll_cards.updateIsAdds(listData);
			removeIgCard(listData);
			FindSameCardThread.reFindCard();
			ToastUtil.showSuccess("忽略合并名片成功");
			this.finish();
			return;
		}

	}

	/**
	 * For groups of three or more this switches select mode off and sets the selector label
	 * according to whether every card is marked.
	 */
	private void dealBar() {
		if (listData.size() < 3) {
			selector.setVisibility(View.GONE);
		} else {
			mIsSelectMode = false;
			selector.setVisibility(View.GONE);
			if (adapter.isAllSelect()) {
				selector.setText("取消全选");
			} else {
				selector.setText("全选");
			}
		}
	}

	/**
	 * Marks each card in listData with 1 and shows the checkboxes. It does nothing before the
	 * adapter exists.
	 */
	private void setAllSelected() {
		if (adapter != null) {
			for (int i = 0; i < listData.size(); i++) {
				adapter.putSelect(listData.get(i), 1);
			}
			adapter.setCheckbox(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 去掉当前的同组相同名片
	 * 
	 * @param cardArray
	 *            不同名片
	 * @return 同组相同名片是否都去掉了
	 */
	private boolean removeIgCard(List<Card> cardArray) {

		// Works on a copy so that removing cards from the group cannot change the list being
		// iterated, even if the caller passed that same list.
		List<Card> cardsArray = new ArrayList<Card>(cardArray);
		if (cardsArray.size() == 0) {
			return true;
		}

		// The group is found by the first card's cardID, and then every given card is removed from
		// it. A group of 3 that loses 1 card keeps 2 and returns false. If it loses 2 cards, 1 is
		// left, the group is dropped and the method returns true. If no group matches, it returns
		// false.
		Card c = cardsArray.get(0);
		List<List<Card>> cards = FindSameCardThread.SAME_HASH_CARD_DEAL;
		for (int i = 0; i < cards.size(); i++) {
			List<Card> card = cards.get(i);
			for (int j = 0; j < card.size(); j++) {
				Card item = card.get(j);
				if (item != null && item.cardID != null
						&& item.cardID.equals(c.cardID)) {
					for (int k = 0; k < cardsArray.size(); k++) {
						card.remove(cardsArray.get(k));
					}
					if (card.size() <= 1) {
						FindSameCardThread.SAME_HASH_CARD_DEAL.remove(card);
					} else {
						return false;
					}

					return true;
				}
			}
		}
		return false;
	}

	private ListView getListView() {

		return mListView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// -1 means the detail screen returned no position. Any other value is the list index
			// of the card to drop; footer positions come after all the cards, so card indices
			// match list positions.
			int pos = data.getIntExtra("position", -1);
			if (pos != -1) {
				listData.remove(pos);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
