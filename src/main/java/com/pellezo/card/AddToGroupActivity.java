/*
 * Shows the user's cards as a checkbox list so that cards can be ticked into or out of one group,
 * then writes those group changes to the cards. A loader loads either the full card list or a
 * search, depending on the search bar text, and each result cursor goes to one of two adapters.
 * Ticks are kept in two maps that bindViewHolder and dealItemClick share, so a row that is redrawn
 * after scrolling or a new search keeps the user's choice. When finish is pressed with changes
 * pending, handleAddToGroupAction runs off the main thread and the number of added cards goes back
 * to the caller.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.GroupActionProxy;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.memory.ICardIndexer;
import com.pellezo.card.memory.filter.NotCloudFilter;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.review.YNImageView;
import com.yn.framework.thread.YNAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddToGroupActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView userListView;
	private SearchAdapter myAdapter;
	private SearchAdapter searchAdapter;

	/**
	 * Holds cards that were not stored in the group but are now ticked, keyed by card ID, so
	 * ticking the same card again stores it only once.
	 */
	private HashMap<String, Card> inGroupCards;
	/**
	 * Holds cards that were stored in the group but are now unticked, keyed by card ID; a card is
	 * never in both maps at once.
	 */
	private HashMap<String, Card> outGroupCards;
	private String userID;
	private String groupID;
	private String groupName;

	/**
	 * Uses request code 2, and the bundle must hold "groupId" and "groupName" because onCreate
	 * reads both without a null check.
	 */
	public static void start(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, AddToGroupActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.addgroup);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Falls back to "0" when no user ID has been stored.
		userID = PreferenceWrapper.get("userID", "0");
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("groupId");
		groupName = bundle.getString("groupName");
		userListView = (ListView) findViewById(R.id.addgroup_LV);
		TextView groupNameTV = (TextView) findViewById(R.id.topAddGroupTV);
		groupNameTV.setText(getString(R.string.addto)+groupName);
		// Separate adapters for the full list and for search results let onLoadFinished swap one
		// for the other instead of reusing a single adapter.
		myAdapter = new SearchAdapter(this, null, false);
		searchAdapter = new SearchAdapter(this, null, false);
		loadData(null);
		JwSearchBar mSearchBar = (JwSearchBar) findViewById(R.id.search_bar);
		mSearchBar.setTextChangedListener(new JwSearchBar.TextChangedListener() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Input made only of whitespace or characters matched by Tool.SQL_REPLACE_PATTER
				// ends up empty and reloads the full list; for example "  " becomes "" and leads
				// to loadData(null).
				String queryTerm = s.toString().trim().replaceAll(Tool.SQL_REPLACE_PATTER, "");
				if(queryTerm.length() == 0){
					loadData(null);
				}else {
					loadData(queryTerm.trim());
				}
				
			}
		});
		inGroupCards = new HashMap<String, Card>();
		outGroupCards = new HashMap<String, Card>();
	}

	/**
	 * Reloads the full list with no search whenever the base activity calls this hook.
	 */
	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();
		loadData(null);
	}

	/**
	 * A single bundle is reused for every load, so the "query" key must be removed on empty input;
	 * if it stayed, the old term would keep the loader in search mode.
	 */
	private Bundle bundle = new Bundle();
	private void loadData(String queryTerm) {
		if (!TextUtils.isEmpty(queryTerm)) {
			bundle.putString("query", queryTerm);
		} else {
			bundle.remove("query");
		}
		// Restarting loader 0 drops the previous loader and builds a new one through
		// onCreateLoader, so each change to the search text starts a fresh query.
		getSupportLoaderManager()
				.restartLoader(0, bundle, callback);
	}

	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
		// This flag is set in onCreateLoader and read in onLoadFinished, so it always reflects the
		// most recently created loader, and that decides which adapter gets the cursor.
		private boolean isSearchMode;
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CardFilterLoader cardFilterLoader = new CardFilterLoader(
					AddToGroupActivity.this, userID,
					new NotCloudFilter());
			   isSearchMode = args != null
					&& args.containsKey("query");
			   cardFilterLoader.setProjection(Card.DISPLAY_COLUMNS);
			if (isSearchMode) {
				String queryTerm = args.getString("query");
				cardFilterLoader.setUri(JwProvider.CARD_SEARCH_URI);
				cardFilterLoader.setQuery(queryTerm);
				// Search results are grouped by cardid so each card shows up once, sorted by
				// min(type) and then nameindex.
				cardFilterLoader.setGroupBy("cardid");
				cardFilterLoader.setSortOrder("min(type)," + "nameindex");
			}else{
				cardFilterLoader.setUri(JwProvider.CARD_CONTENT_URI);
			}
			
			// Content changes are delivered again at most once every 2000 ms.
			cardFilterLoader.setUpdateThrottle(2000);
			return cardFilterLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// changeCursor closes the adapter's previous cursor, and setting the adapter again
			// puts the chosen mode's rows on screen.
			if (isSearchMode) {
				searchAdapter.changeCursor(cursor);
				userListView.setAdapter(searchAdapter);
			} else {
				myAdapter.changeCursor(cursor);
				userListView.setAdapter(myAdapter);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	
	/**
	 * Turns each cursor row into a Card and binds it to a row with a checkbox whose state comes
	 * from the activity's two maps.
	 */
	public class SearchAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;

		public SearchAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public ICardIndexer getItem(int position) {
			Cursor cursor = (Cursor) super.getItem(position);
			return Card.displayCursor2Card(cursor);
		}

	
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A new Card is built on every bind, and the click listener is replaced each time, so
			// a recycled row always toggles the card it currently shows.
			final Card card = Card.displayCursor2Card(cursor);
			final ViewHolder holder = (ViewHolder) view.getTag();
			bindViewHolder(holder,card);
			holder.layoutTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealItemClick(card, holder);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds the ViewHolder once for each inflated row and stores it as the view's tag,
			// where bindView reads it back; addCheckBox and checkbox both point to R.id.checkbox.
			ViewHolder holder = new ViewHolder();
			View convertView = getLayoutInflater().inflate(R.layout.holder_item, null,false);

			holder.holderLayout = (LinearLayout) convertView;
			holder.tag = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.addCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.userImage = (WebImageView) convertView
					.findViewById(R.id.user_image);
			holder.userImageMengceng = (ImageView) convertView
					.findViewById(R.id.user_image_mengceng);
			holder.userImageS = (YNImageView) convertView
					.findViewById(R.id.user_image_s);
			holder.userImageTv = (TextView) convertView
					.findViewById(R.id.user_image_tv);
			holder.userName = (TextView) convertView
					.findViewById(R.id.item_username);
			holder.userPosition = (TextView) convertView
					.findViewById(R.id.item_userposition);
			holder.userCompany = (TextView) convertView
					.findViewById(R.id.item_usercompany);
			holder.status = (ImageView) convertView
					.findViewById(R.id.user_new);
			holder.statusTV = (TextView) convertView
					.findViewById(R.id.item_statusTV);
			holder.mainitemRL = convertView
					.findViewById(R.id.mainitemRL);
			holder.layoutTitle = convertView
					.findViewById(R.id.title_layout);
			holder.readAll = (MarkAllView) convertView
					.findViewById(R.id.tv_read_all);
			holder.mianLine = convertView
					.findViewById(R.id.main_line);
			holder.spaceHolder = convertView.findViewById(R.id.spaceHolder);
			holder.hsanews = (ImageView) convertView.findViewById(R.id.hasnewimage);
			holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layout_top);
			holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
				
			convertView.setTag(holder);

			return convertView;
		}

	}

	/**
	 * A row is ticked when the user added the card on this screen, or when the card's stored group
	 * IDs contain groupID and the user has not removed it. Example: a stored member that is not in
	 * outGroupCards is ticked, and after it is unticked it sits in outGroupCards and stays
	 * unticked when redrawn. The second argument of GroupActionProxy is 1 for group ID strings and
	 * 2 for group name strings throughout this class.
	 */
	private void bindViewHolder(ViewHolder holder, Card card){
		GroupActionProxy groupActionProxy = new GroupActionProxy(
				card.getGroupids(), 1);
		boolean checked = inGroupCards.containsKey(card.getCardID())
				|| (groupActionProxy.contains(groupID) &&
						!outGroupCards.containsKey(card.getCardID()) );
		holder.checkbox.setVisibility(View.VISIBLE);
		holder.checkbox.setChecked(checked);
		
		CardHolderAdapter.setViewData(holder, card,null);
	}
	
	/**
	 * The checkbox is toggled and the maps are updated against the card's stored membership.
	 * Unticking a stored member records it for removal, and unticking a card added on this screen
	 * just forgets it; ticking undoes either case. A card put back to its stored state therefore
	 * ends up in neither map.
	 */
	private void dealItemClick(Card card, ViewHolder holder) {
		GroupActionProxy groupActionProxy = new GroupActionProxy(
				card.getGroupids(), 1);
		if (holder.checkbox.isChecked()) {
			holder.checkbox.setChecked(false);
			if(groupActionProxy.contains(groupID)){
				outGroupCards.put(card.cardID, card);
			}else{
				inGroupCards.remove(card.cardID);
			}
		} else {
			holder.checkbox.setChecked(true);
			if(groupActionProxy.contains(groupID)){
				outGroupCards.remove(card.cardID);
			}else{
				inGroupCards.put(card.cardID,card);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addgroup_back:
			finish();
			break;
		case R.id.addgroup_finish:
			// With no pending changes the screen closes without setting a result.
			if(inGroupCards.isEmpty() && outGroupCards.isEmpty()){
				finish();
			}else{
				ok();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When the background work finishes, MessageService is started, a success toast is shown, and
	 * result code 24 is returned with "new_add_num" set to the number of cards added.
	 */
	private void ok() {
		showProgressDialog();
		new YNAsyncTask<Void, Void, Integer>() {

			protected Integer doInBackground(Void... params) {
				int addGroupNum = handleAddToGroupAction();
				return addGroupNum;
			}

			protected void onPostExecute(Integer addGroupNum) {
				super.onPostExecute(addGroupNum);
				startService(new Intent(AddToGroupActivity.this, MessageService.class));
				ToastUtil.showSucceeImageToast(AddToGroupActivity.this, getString(R.string.addgroupsuccess));
				Intent intent = getIntent();
				intent.putExtra("new_add_num", addGroupNum);
				setResult(24, intent);
				finish();
			}
		}.executeOnExecutor();
	}

	/**
	 * Each added card gets groupID appended to its group ID list and groupName appended to its
	 * name list, gets a new time stamp, is written back by card ID and is indexed again for
	 * search. Each removed card loses both, has isnew set to "0" and is written back, but is not
	 * indexed again.
	 */
	private int handleAddToGroupAction() {
		int addNum = 0;
		Iterator<Map.Entry<String, Card>> iterator = inGroupCards.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Card> entry = iterator.next();
			Card card = entry.getValue();
			String newGroupID = new GroupActionProxy(
					card.getGroupID(), 1).addGroup(groupID).toString();
			String newGroupName= new GroupActionProxy(
					card.getGroupName(), 2).addGroup(groupName).toString();
			card.setGroupID(newGroupID);
			card.setGroupName(newGroupName);
			card.doUpdate();
			card.setTimeStamp(System.currentTimeMillis());
			Cards.updateCardByCardID(this, card);
			SearchIndex.indexCardSingle(card);
			addNum++;
		}
		// outNum starts at the number of added cards and drops by one for each removal, so it ends
		// as the net change. Example: 3 added and 1 removed gives 2.
		int outNum = addNum;
		iterator = outGroupCards.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Card> entry = iterator.next();
			Card card = entry.getValue();
			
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
		
		// Only the number of added cards is returned; removed cards are counted only in outNum.
		return addNum;
	}
}
