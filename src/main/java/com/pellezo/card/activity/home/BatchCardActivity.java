/*
 * Runs bulk operations on cards in the export list. On its first run, doBackground also asks
 * mCardOperationController to reselect every card. The OnQueryListener callback then sets
 * mIsStopSelect, which unlocks the select-all button and the action buttons. An action tapped
 * before that is held in mClickView behind a progress dialog and replayed when the query ends.
 * Each selection change updates the mask and the title count. The cards come from the "groupid"
 * extra or, when that is absent, from GroupManageActivity.SELECT_GROUP_ID.
 */
package com.pellezo.card.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.group.SelectGroupActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.controller.newcard.GroupCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 批量操作
 */
public class BatchCardActivity extends CardExportActivity{

	private View mBatchOperationView;

	private MainController mMainController;

	/**
	 * Stays false until the reselect-all query reports back; it gates both onRightButtonClick and
	 * the action buttons in onClick.
	 */
	private boolean mIsStopSelect = false;

	/**
	 * Makes sure the reselect-all query starts only on the first doBackground call and not on
	 * later reloads.
	 */
	private boolean mIsFirst = true;

	/**
	 * Shown while nothing is selected; clicks on it are excluded from the action dispatch in
	 * onClick.
	 */
	private View mMaskView;

	/**
	 * Holds at most one pending click; a second tap before loading ends replaces the first.
	 */
	private View mClickView = null;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_card_export,
				R.string.bulk_operate,R.string.select_all);
	}

	@Override
	protected void initData() {
		super.initData();
		MobclickAgent.onEvent(this, UmengKey.THE_BATCH_OPERATION);

		mMainController = new MainController(this);

	}

	@Override
	protected void initView() {
		super.initView();

		mBatchOperationView = findViewById(R.id.bulk_operate_bar);
		mMaskView = findViewById(R.id.ban);
	}

	@Override
	protected void setViewData() {
		super.setViewData();

		// The override below ignores its argument, so the buttons stay GONE whatever value is
		// passed.
		setButtonVisible(View.GONE);
		mBatchOperationView.setVisibility(View.VISIBLE);

		setOnClickListenerIds(R.id.btn_save_to_contacts,R.id.btn_grouping,R.id.btn_share,R.id.btn_more);

		mMainController.setOnDeleteCardSuccessListener(new CardDeleteController.OnDeleteCardSuccessListener() {
			@Override
			public void onDeleteSuccess() {
				//将缓存清空
				mListView.getAdapterController().clearCacheCard();
				//将选中卡片的状态清空
				mListView.getAdapterController().clearAllSelectCard();
				mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
				// Reloads the list with an empty argument once the cached and selected cards are
				// cleared.
				startThreadRun("");
			}
		});

		mMaskView.setOnClickListener(this);
	}

	@Override
	protected void initListView() {
		// Puts the adapter into all-select mode before any data loads.
		mListView.getAdapterController().setIsAllSelect(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 22 with a group ID set closes this screen; super still runs afterwards.
		if (resultCode == 22 && !TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Object doBackground(Object... params) {

		if(mIsFirst){
			mCardOperationController.reSelectAllCard(new OnQueryListener());
			mIsFirst = false;
		}

		Cursor cursor;
		// With no "groupid" extra, the global selected group is used. The value "-101" reads from
		// GroupCardController, whose cursor goes to the controller only when it is non-null. Any
		// other value is passed to dealAllCards.
		if (TextUtils.isEmpty(getIntentString("groupid"))) {
			cursor = mCardOperationController.dealAllCards(GroupManageActivity.SELECT_GROUP_ID, params, false);
		}else{
			if (TextUtils.equals("-101", getIntentString("groupid"))) {//未归组
				cursor = new GroupCardController(this).getNewCards(params);
				if(cursor != null){
					mCardOperationController.setCursor(cursor);
				}
			}else{
				cursor = mCardOperationController.dealAllCards(getIntentString("groupid"), params, false);
			}
		}

		return cursor;
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		Cursor cursor = (Cursor) obj;
		// A null cursor leaves the mask and the title as they were.
		if (cursor != null) {
			mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
			mBarView.setTitle(getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
		}
	}

	/**
	 * 如果选择和取消的时候正在加载数据，则不能响应全选和取消
	 */
	@Override
	public void onRightButtonClick(View v) {
		if(mIsStopSelect){
			super.onRightButtonClick(v);
		}else{
			ToastUtil.showNormalMessage("数据加载中，请稍后");
		}
	}

	@Override
	protected void setAllSelectCard() {
		super.setAllSelectCard();

		mMaskView.setVisibility(View.GONE);
		// When nothing is selected the title falls back to fixed text; otherwise it shows the
		// formatted count.
		mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作" : getString(R.string.jw_batch_select_num,mListView.getSelectCount()));
	}

	@Override
	protected void setNotAllSelectCard() {
		super.setNotAllSelectCard();

		mMaskView.setVisibility(View.VISIBLE);
		mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作" : getString(R.string.jw_batch_select_num,mListView.getSelectCount()));
	}

	@Override
	public void setButtonVisible(int visible) {
		super.setButtonVisible(View.GONE);
	}

	@Override
	protected boolean isSearchInputEmpty() {
		return super.isSearchInputEmpty();
	}

	@Override
	public void onSelect(Card card) {
		super.onSelect(card);

		mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
		mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作" : getString(R.string.jw_batch_select_num,mListView.getSelectCount()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The right bar button and the mask get only the base handling.
		if (mBarView.getRightView() != v && v != mMaskView) {
			if(!mIsStopSelect){
				mClickView = v;
				showProgressDialog();
				return;
			}

			// Treats a missing list as zero selected.
			int count = mListView == null ? 0 : mListView.getSelectCount();
			switch (v.getId()) {
				case R.id.btn_save_to_contacts:
					MobclickAgent.onEvent(this, "BATCH_CARDEXPORT");
					// More than 1000 selected IDs goes to exportCards with the whole list view;
					// 1000 or fewer opens the export chooser with the selected IDs.
					if(mListView.getListSelectIds().size() > 1000){
						mMainController.exportCards(mListView);
					}else{
						mMainController.cardExportChooseShow(mListView.getSelectId());
					}
					closeProgressDialog();
					break;
				case R.id.btn_grouping:
					closeProgressDialog();
					if(PreferenceWrapper.get("loginMode", "").equals("5")){//匿名用户
						// In this login mode grouping is replaced by the login screen, started
						// from MainActivity.MAIN_ACTIVITY.
						MainActivity.MAIN_ACTIVITY.startActivity(new Intent(MainActivity.MAIN_ACTIVITY,LoginActivity.class));
					}else{
						if(count == 0){//没有选中任何名片
							ToastUtil.showNormalMessage("请选择名片");
						}else{
							// A single card passes its current group name and ID; several cards
							// pass empty strings.
							if(mListView.getSelectCount() == 1){//编辑状态，弹对话框，并对名片进行分组
								SelectGroupActivity.open(BatchCardActivity.this,
										mListView.getListSelectCards().get(0).getGroupName(),
										mListView.getListSelectCards().get(0).getGroupID(),mListView.getListSelectCards());
							}else{//编辑状态，弹对话框
								SelectGroupActivity.open(BatchCardActivity.this,"","",mListView.getListSelectCards());
							}
						}
					}
					break;
				case R.id.btn_share:
					mMainController.showShareCardFloatWindow(mListView.getListSelectCards());
					closeProgressDialog();
					break;
				case R.id.btn_more:
					if(count == 0){//没有选中任何名片
						ToastUtil.showNormalMessage("请选择名片");
						closeProgressDialog();
					}else{
						// Recreates the controller if it is missing before showing the more menu.
						if (mMainController == null) {
							mMainController = new MainController(this);
						}
						mMainController.moreShow(mListView.getListSelectIds(),mListView);
						closeProgressDialog();
					}

					break;
			}
		}
	}

	public static void open(Activity activity) {
		activity.startActivity(new Intent(activity, BatchCardActivity.class));
	}

	public static void open(Activity activity,String groupid) {
		Intent intent = new Intent(activity, BatchCardActivity.class);
		intent.putExtra("groupid", groupid);
		activity.startActivity(intent);
	}

	class OnQueryListener implements CardOperationController.OnQueryListener{
		@Override
		public void onQuery(List<Card> cards) {
			// The flag is set before the replay, so the parked click passes onClick's gate instead
			// of being parked again.
			mIsStopSelect = true;
			if(mClickView != null){
				onClick(mClickView);
				mClickView = null;
			}
			if(mMaskView != null && mListView != null ){
				mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
				// Once the query ends, the right button shows the cancel-all text and the title
				// shows the current count.
				mBarView.setRightTextView(getString(R.string.jw_cancel_all_select));
				mBarView.setTitle(getString(R.string.jw_batch_select_num,mListView.getSelectCount()));
			}

		}
	}
}
