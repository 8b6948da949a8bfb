/*
 * Does the same group editing on a RecyclerView screen. The base activity's background hook gets a
 * cursor from CardOperationController.dealAllCards, and handlerMessage passes that cursor to
 * AddToGroupListView, sets the empty view and letter index, and rebuilds the letters. Search edits
 * go through TimeUtil.checkTime with this activity as listener, and onTimeTextView then starts a
 * new background load with the term. The maps of ticked and unticked cards belong to the list
 * view, and ok writes them back in the background and returns the number of cards added.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;

import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.GroupActionProxy;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.ui.home.AddToGroupListView;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AddToGroupActivityNew extends YNCommonActivity implements TimeUtil.OnTimeEditTextListener{
	private MainController mMainController;
	private CardOperationController mCardOperationController;
	private AddToGroupListView mListView;
	private JwSearchBar mJwSearchBar;
	private LetterListView mLetterListView;
	private View mEmptyView;
	private TimeUtil mTimeUtil;
	private String groupID;
	private String groupName;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState,R.layout.activity_add_to_group_new,R.string.jw_add_new_card,
				R.string.finish);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the soft keyboard whenever the screen pauses.
		if(mJwSearchBar !=null){
			SystemUtil.closeInputMethodManager(mJwSearchBar);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭
		if(mCardOperationController !=null){
			mCardOperationController.close();
		}
		// After the controller is closed, the TimeUtil is stopped too, so no pending search check
		// outlives the screen.
		if(mTimeUtil!= null){
			mTimeUtil.quite();
		}

	}
	
	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		// The right button just closes the screen when the list view holds no pending changes.
		if(mListView.getInGroupCards().isEmpty() && mListView.getoutGroupCards().isEmpty()){
			finish();
		}else{
			ok();
		}
	};
	@Override
	protected void initData() {
		super.initData();
		// Needs the "groupId" and "groupName" extras that open puts in.
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("groupId");
		groupName = bundle.getString("groupName");
		mMainController = new MainController(this);
		mCardOperationController = new CardOperationController(1);

	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (AddToGroupListView) findViewById(R.id.listView);
		mLetterListView = (LetterListView) findViewById(R.id.LetterList);
		mJwSearchBar = (JwSearchBar) findViewById(R.id.main_search_bar);
		mEmptyView = findViewById(R.id.empty);
		mTimeUtil = new TimeUtil();

	}
	
	
	@Override
	protected void setViewData() {
		super.setViewData();

		// Touching a letter scrolls so the first card stored for that letter in the controller's
		// letter map sits at the top; letters missing from the map are ignored. This cast requires
		// the list's layout manager to be a LinearLayoutManager.
		mLetterListView
		.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				RecyclerView.LayoutManager layoutManager = mListView.getLayoutManager();
				Integer position = mCardOperationController.getLetterMap().get(s);
				if(position != null){
					((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, 0);
				}				
				
			}
		});
		mJwSearchBar.setTextChangedListener(new YNTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				
				// An empty box shows the controller's full cursor at once, with no new query, as
				// long as that cursor is still open. In every other case, including an empty box
				// with a closed cursor, the text goes through the 200 check.
				if(s.length() == 0 && !mCardOperationController.isCloseCursor()){
					handlerMessage(mCardOperationController.getAllCursor());
				} else {
					mTimeUtil.checkTime(mJwSearchBar.getEditText(), 200, AddToGroupActivityNew.this);
				}
			}
		});
		mJwSearchBar.setExportCard();
		mJwSearchBar.setEnabled(false);
		mListView.setJwSearchBar(mJwSearchBar,true);
		mListView.setGroupid(getIntent().getExtras().getString("groupId"));

	}
	
	
	
	
	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}
	@Override
	protected boolean isSingleThread() {
		return true;
	}
	@Override
	protected Object doBackground(Object... params) {
		// The result must be a Cursor, since handlerMessage casts it to one.
		return mCardOperationController.dealAllCards("", params, false);
	}
	
	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		Cursor c = (Cursor) obj;
		// The letter index is rebuilt on every load, search loads included.
		getLetter();
		mListView.setSearch(!StringUtil.isEmpty(mJwSearchBar.getText()));
		mListView.setCursor(c);
		mListView.setAdapter(new ArrayList());
		mListView.getAdapterController().closeHistoryCursor();
		mListView.refresh();
		// The empty view shows only for a non-null cursor with no rows; a null cursor hides it.
		if(c!= null && c.getCount() == 0){
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		// The letter index is shown only while the search box is empty.
		if(StringUtil.isEmpty(mJwSearchBar.getText())){
			mLetterListView.setVisibility(View.VISIBLE);
		}else{
			mLetterListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onTimeTextView(String editTextStr) {
		// '@' characters are removed; if nothing is left once StringUtil.filterSqlString is
		// applied, an empty string is loaded, and otherwise the unfiltered term is passed on.
		editTextStr = editTextStr.replaceAll("@", "").trim();
		if(!StringUtil.isEmpty(StringUtil.filterSqlString(editTextStr))){
			startThreadRun(editTextStr);
		} else {
			startThreadRun("");
		}
	}
	
	private void getLetter(){
		new YNAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mCardOperationController.getLetter("");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The letter index is updated only when the controller produced a non-empty letter
				// string.
				if(!StringUtil.isEmpty(mCardOperationController.getLetters())){
					mLetterListView.setMyLetters(mCardOperationController.getLetters());
					mLetterListView.invalidate();
				}
			}
		}.executeOnExecutor();
	}
	
	
	private void ok() {
		showProgressDialog();
		new YNAsyncTask<Void, Void, Integer>() {

			protected Integer doInBackground(Void... params) {
				int addGroupNum = handleAddToGroupAction();
				return addGroupNum;
			}

			protected void onPostExecute(Integer addGroupNum) {
				super.onPostExecute(addGroupNum);
				startService(new Intent(AddToGroupActivityNew.this, MessageService.class));
				Intent intent = getIntent();
				// Unlike the older screen, no toast is shown; the result is code 24 with
				// "new_add_num" set to the count of cards added.
				intent.putExtra("new_add_num", addGroupNum.intValue());
				setResult(24, intent);
				finish();
			}
		}.executeOnExecutor();
	}

	private int handleAddToGroupAction() {
		int addNum = 0;
		Iterator<Map.Entry<String, Card>> iterator = mListView.getInGroupCards().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Card> entry = iterator.next();
			// the list row holds only the shown columns; the whole stored card is written back
			Card card = Cards.queryCardByCardid(this, entry.getValue().userID, entry.getValue().cardID);
			String newGroupID = new GroupActionProxy(
					card.getGroupID(), 1).addGroup(groupID).toString();
			String newGroupName= new GroupActionProxy(
					card.getGroupName(), 2).addGroup(groupName).toString();
			card.setGroupID(newGroupID);
			card.setGroupName(newGroupName);
			card.doUpdate();
			// Only the add loop sets the date line; both loops set the time stamp.
			card.setDateLine(System.currentTimeMillis()+"");
			card.setTimeStamp(System.currentTimeMillis());
			Cards.updateCardByCardID(this, card);
			SearchIndex.indexCardSingle(card);
			addNum++;
		}
		// For example, 2 added and 3 removed gives outNum = -1, which is the net change passed to
		// Groups.addGroupNum.
		int outNum = addNum;
		iterator = mListView.getoutGroupCards().entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Card> entry = iterator.next();
			// the list row holds only the shown columns; the whole stored card is written back
			Card card = Cards.queryCardByCardid(this, entry.getValue().userID, entry.getValue().cardID);
			
			String newGroupID = new GroupActionProxy(
					card.getGroupID(), 1).removeGroup(groupID).toString();
			String newGroupName= new GroupActionProxy(
					card.getGroupName(), 2).removeGroup(groupName).toString();
			card.doUpdate();
			card.setGroupID(newGroupID);
			card.setGroupName(newGroupName);
			card.setTimeStamp(System.currentTimeMillis());
			card.setIsnew("0");
			Cards.updateCardByCardID(this, card);
			outNum--;
		}
		
		Groups.addGroupNum(this, groupID, outNum);
		
		// Only the count of cards added is returned, just as the older screen does.
		return addNum;
	}
	public static void open(Activity mContext, String groupID,String groupName){
		Intent mIntent = new Intent(mContext,AddToGroupActivityNew.class);
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupID);
		bundle.putString("groupName", groupName);
		mIntent.putExtras(bundle);
		// Uses request code 1, whereas the older screen uses 2.
		mContext.startActivityForResult(mIntent, 1);
	}
}
