/*
 * Shows the people who collected the user's card and lets the user send each of them a swap
 * request. onCreate builds the list and header, then startLoadData fetches the rows from the
 * server, rebuilds their search index and passes them to onDataLoadCompleted. That method filters
 * the rows into mSourceList, which MyAdapter copies and draws. In FROM_ME mode a static cache
 * shows the last rows at once while the request runs, and the search bar is hidden. onClick,
 * onResume and onActivityResult change row objects shared with mSourceList and then redraw.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseCollectMyBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.SearcherFactory;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ContactAddFromCollectMeActivity extends BaseCompletedInfoActivity implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Dialog id that onCreateDialog turns into the "request sent, please wait" prompt.
	 */
	private static final int DIALOG_REQUEST_SENDED = 100;

	/**
	 * Intent extra key whose value is FROM_CONTACT_ADD or FROM_ME; onCreate falls back to FROM_ME
	 * when the extra is missing.
	 */
	public static final String FROM = "from";
	public static final int FROM_CONTACT_ADD = 1;
	public static final int FROM_ME = 2;

	ListView mListView;
	MyAdapter mAdapter;
	/**
	 * Target ids of swap requests still in flight; getView shows a progress bar instead of the
	 * button for these, and onFinally removes them.
	 */
	List<String> mSendingList;
	/**
	 * Rows left after mode filtering; search results are derived from this list and never written
	 * back to it.
	 */
	List<ResponseCollectMyBean.CardCollecdMe> mSourceList;
	List<ResponseCollectMyBean.CardCollecdMe> mSearchList;
	
	private int newCollectedNum;

	String mUserId;
	/**
	 * False while the user's own card is incomplete; onResume sets it, and it gates the add
	 * buttons in getView and onClick.
	 */
	boolean mEnable = true;
	JwSearchBar mSearchBar;
	int mFrom;

	TextView mComleteInfoTip;
	LinearLayout mCompleteInfoView;
	
	/**
	 * Raw list position of the last opened row as text; once it is non-empty, every onResume
	 * re-checks that row against the local card table.
	 */
	public String pos;
	
	/**
	 * The same clicked row index as an int.
	 */
	protected int position;						//获取子对象的位置

	/**
	 * The row opened last, as the adapter showed it (the filtered list while searching).
	 */
	private ResponseCollectMyBean.CardCollecdMe mClicked;

	/**
	 * Opens the screen in FROM_ME mode, which hides the search bar and uses the cached rows.
	 */
	public static void startFromMe(Activity context) {
		Intent intent = new Intent(context, ContactAddFromCollectMeActivity.class);
		intent.putExtra(ContactAddFromCollectMeActivity.FROM, FROM_ME);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen in FROM_CONTACT_ADD mode, where rows that are already mutual contacts are
	 * left out.
	 */
	public static void startFromContactAdd(Activity context) {
		Intent intent = new Intent(context, ContactAddFromCollectMeActivity.class);
		intent.putExtra(ContactAddFromCollectMeActivity.FROM, FROM_CONTACT_ADD);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_add_from_mylist);

		mUserId = PreferenceWrapper.get("userID", "0");
		if (!mUserId.equals(mSourceUserId) && !cardList.isEmpty()) {
			cardList.clear();			// 用户切换后清空缓存的列表
		}
		// Records which user the static cache now belongs to, so the check above can spot the next
		// account switch.
		mSourceUserId = mUserId;
		mFrom = getIntent().getIntExtra(FROM, FROM_ME);

		((TextView) findViewById(R.id.title)).setText(R.string.title_who_collect_me);
		// The tip header is added before any adapter is set, and it shifts every row's list
		// position by one, which onItemClick accounts for.
		LinearLayout headContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.complete_info_tip, null);
		mCompleteInfoView = (LinearLayout) headContainer.findViewById(R.id.complete_info_view);
		mComleteInfoTip = (TextView) mCompleteInfoView.findViewById(R.id.text_info);
		mListView = getListView();
		mListView.addHeaderView(headContainer);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		headContainer.findViewById(R.id.btn_complete_info).setOnClickListener(this);

		mSearchBar = (JwSearchBar) findViewById(R.id.search_bar);
		// Filters mSourceList as the user types and restores the full list when the text is
		// cleared.
		mSearchBar.setTextChangedListener(new JwSearchBar.TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				if (mAdapter != null) {
					if (TextUtils.isEmpty(s.toString())) {
						mAdapter.resetDataSet(mSourceList);
					} else {
						mAdapter.resetDataSet(searchCardsFromList(mSourceList, s.toString()));
					}
				}
			}
		});

		if (mFrom == FROM_ME) {
			mSearchBar.setVisibility(View.GONE);
		} 

		startLoadData();
	}

	/**
	 * Returns null for any id other than DIALOG_REQUEST_SENDED.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_REQUEST_SENDED:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.request_sended_please_wait)
					.setPositiveButton(R.string.i_know, null).create();
			break;
		}
		return dlg;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-checked on every resume, so coming back from the card editor re-enables the add
		// buttons and hides the tip.
		if (!Tool.isMycardComplete()) {
			String fields = Common.unCompleteFields(this);
			mComleteInfoTip.setText(getString(R.string.text_uncomplete_info_contact, fields));
			mCompleteInfoView.setVisibility(View.VISIBLE);
			mEnable = false;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mCompleteInfoView.setVisibility(View.GONE);
			mEnable = true;
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		
		// After a row was opened, the local card table is queried by user id and escaped target
		// id. If it holds a card with an id, the row is marked as a mutual contact. mClicked is
		// the same object held in mSourceList, so the reset redraws it as "contacted", which also
		// drops any active search filter.
		if(!TextUtils.isEmpty(pos)){
			ResponseCollectMyBean.CardCollecdMe clicked = mClicked;
			String targetId = clicked.getTargetId();
			String userId = PreferenceWrapper.get("userID", "0");
			Card card = Cards.queryCard(this, "userid=" + DatabaseUtils.sqlEscapeString(userId)
					+ " AND targetId=" + DatabaseUtils.sqlEscapeString(String.valueOf(targetId)));
			if(!TextUtils.isEmpty(card.getCardid())){
				clicked.setStore("true");
				clicked.setTargetStore(true);
				mAdapter.resetDataSet(mSourceList);
			}
		}

	}

	
	/**
	 * Rows cached across instances for FROM_ME mode, shown before the network answer arrives.
	 */
	private static ArrayList<ResponseCollectMyBean.CardCollecdMe> cardList = new ArrayList<ResponseCollectMyBean.CardCollecdMe>();
	/**
	 * User id that cardList was filled for; it starts as null.
	 */
	private static String mSourceUserId;
	/**
	 * Rebuilds both lists, shows any cached FROM_ME rows at once, then requests fresh data. The
	 * adapter is created here or in onDataLoadCompleted, whichever runs first.
	 */
	public void startLoadData() {
		mSendingList = new ArrayList<String>();
		mSourceList = new ArrayList<ResponseCollectMyBean.CardCollecdMe>();
		
		if(mFrom==FROM_ME&&cardList!=null&&!cardList.isEmpty()){
			mSourceList.addAll(cardList);
			if (mAdapter == null) {
				mListView.setEmptyView(findViewById(R.id.empty_view));
				mAdapter = new MyAdapter(this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.resetDataSet(mSourceList);
		}

		HttpServiceHelper.doCollectMyCard(this, mUserId, new HttpRequestCallBack(this, true, true) {
			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				// Each successful load also starts MessageService with the query-update action.
				Intent intent = new Intent(ContactAddFromCollectMeActivity.this, MessageService.class);
				intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
				startService(intent);

				List<ResponseCollectMyBean> list = ((PellezoResponse) resultData).getData().getStores();
				if (list == null) {
					list = new ArrayList<ResponseCollectMyBean>();
				}
				List<ResponseCollectMyBean.CardCollecdMe> myList = new ArrayList<ResponseCollectMyBean.CardCollecdMe>();
				if (list != null) {
					// Each bean is turned into a row, and its search index entries and card id are
					// collected for the index update below.
					List<CardIndex> indexes = new LinkedList<CardIndex>();
					List<String> ids = new ArrayList<String>(list.size());
					for (ResponseCollectMyBean colletMy : list) {
						ResponseCollectMyBean.CardCollecdMe card = colletMy.transformToCard();
						indexes.addAll(SearchIndex.indexCard(card));
						ids.add(card.getCardid());
						myList.add(card);
					}

					// Old index entries for these card ids are cleared before the new ones are
					// inserted, so a reload replaces each card's entries instead of piling up
					// duplicates.
					CardIndexes.clear(JwApplication.getAppContext(), ids);
					CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
				}
				onDataLoadCompleted(myList);
				// onDataLoadCompleted only fills the adapter when it first creates it, so this
				// reset is what shows reloaded rows on an existing adapter. It also replaces any
				// search result with the full list.
				mAdapter.resetDataSet(mSourceList);
			}
		});
	}

	/**
	 * Replaces mSourceList with the loaded rows. In FROM_CONTACT_ADD mode it skips rows whose
	 * store is "true" and whose target also stores the card. In FROM_ME mode it refreshes the
	 * static cache. If contact-add mode ends up empty while Cards.returnCardCountByGroupId for the
	 * user is positive, the empty view says nobody is left to add.
	 */
	public void onDataLoadCompleted(List<ResponseCollectMyBean.CardCollecdMe> list) {
		mSourceList.clear();
		for (ResponseCollectMyBean.CardCollecdMe card : list) {
			if (mFrom == FROM_CONTACT_ADD && card.getStore().equals("true") && card.isTargetStore()) {
				continue;
			}
			mSourceList.add(card);
		}
		if (mAdapter == null) {
			mListView.setEmptyView(findViewById(R.id.empty_view));
			mAdapter = new MyAdapter(this);
			mListView.setAdapter(mAdapter);
			mAdapter.resetDataSet(mSourceList);
		}
		if (mFrom == FROM_ME) {
			cardList.clear();
			cardList.addAll(mSourceList);
		}
		if (mFrom == FROM_CONTACT_ADD && (mSourceList == null || mSourceList.size() == 0)
				&& Cards.returnCardCountByGroupId(this, mUserId, mUserId) > 0) {
			((TextView) findViewById(R.id.empty_view)).setText(R.string.nobody_to_add);
		}
	}

	/**
	 * Child views of one list row, kept in the row's tag so recycled rows skip the lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout relItem;
		public TextView statusText;
		public WebImageView avatar;
		public TextView nameView;
		public TextView companyView;
		public TextView distanceView;
		public Button btnAdd;
		public ProgressBar progress;
	}

	/**
	 * Keeps its own copy of the list it shows. Adding or removing rows in mSourceList shows only
	 * after another resetDataSet, but field changes on shared row objects show after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		List<ResponseCollectMyBean.CardCollecdMe> mList;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mList = new ArrayList<ResponseCollectMyBean.CardCollecdMe>();
		}

		public void resetDataSet(List<ResponseCollectMyBean.CardCollecdMe> list) {
			mList.clear();
			mList.addAll(list);
			// Notifies through the outer mAdapter field, so callers assign that field before the
			// first reset, as both creation sites do.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position in the shown list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ResponseCollectMyBean.CardCollecdMe card = (ResponseCollectMyBean.CardCollecdMe) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_lbs_contact, null);
				holder.relItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.statusText = (TextView) convertView.findViewById(R.id.status);
				holder.avatar = (WebImageView) convertView.findViewById(R.id.avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.companyView = (TextView) convertView.findViewById(R.id.company);
				holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add_to_contact);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.btnAdd.setOnClickListener(ContactAddFromCollectMeActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The button's tag is reset on every bind because rows are recycled; onClick reads the
			// row back from it.
			holder.btnAdd.setTag(card);
			holder.btnAdd.setEnabled(mEnable);
			holder.relItem.setBackgroundResource(R.color.dark_white_item_bg);

			holder.distanceView.setVisibility(View.GONE);
			// Row state precedence: in flight, then mutual contact, then not yet requested (add
			// button), then requested. A row being sent therefore shows the progress bar even if
			// it was requested before. Every branch sets all three views because a recycled row
			// keeps its previous visibilities.
			if (mSendingList.contains(card.getTargetId())) {
				holder.statusText.setVisibility(View.GONE);
				holder.btnAdd.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
			} else if (card.getStore().equals("true") && card.isTargetStore()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
				holder.statusText.setText(R.string.status_contacted);
			} else if (!card.isReq()) {
				holder.statusText.setVisibility(View.INVISIBLE);
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.btnAdd.setBackgroundResource(mEnable ? R.drawable.button_add : R.drawable.me_titleditbt);
			} else if (card.isReq()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.statusText.setText(R.string.status_request_sended);
			}

			holder.nameView.setText(card.getName());
			holder.avatar.loadImage(card.getPhotoRemotePath(), ImageLoadConfigFactory.AVATAR);
			String title = card.getPosition();
			String company = card.getCompany();
			// Shows title and company joined by " | ", via StringUtils.concatWith.
			holder.companyView.setText(StringUtils.concatWith(" | ", title, company));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			break;
		case R.id.btn_complete_info:
			jumpToEditMyCard();
			break;
		// The target id goes into mSendingList and the list redraws to show a progress bar before
		// the request is sent with the collection referral.
		case R.id.btn_add_to_contact:
			if (!mEnable) {
				ToastUtil.showMessage(this, R.string.complete_info_first, 1000);
				break;
			}
			final ResponseCollectMyBean.CardCollecdMe card = (ResponseCollectMyBean.CardCollecdMe) v.getTag();
			mSendingList.add(card.getTargetId());
			mAdapter.notifyDataSetChanged();

			HttpServiceHelper.doSwapCard(this, mUserId, String.valueOf(card.getTargetId()), null, true, true, null, "", Refer.REFER_COLLECTION,
					new HttpRequestCallBack(this, false, false) {
						
						@Override
						public void onSuccessReceive(BaseResponse resultData) {
							card.setReq(true);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailureReceive(BaseResponse resultData) {
							// Status "121" is handled like an already sent request, and "122" like
							// an existing mutual contact. Any other failure clears the request
							// flag. This method does not redraw, so its change shows at the next
							// notify, such as the one in onFinally.
							if (resultData.getStatus().equals("121")) {
								card.setReq(true);
							} else if (resultData.getStatus().equals("122")) {
								card.setStore("true");
								card.setTargetStore(true);
							} else {
								card.setReq(false);
							}
							ToastUtil.showMessage(ContactAddFromCollectMeActivity.this, resultData.getMessage());
						}

						@Override
						public void onFinally() {
							super.onFinally();
							// The button is hidden while a target is in flight, so one target id
							// is in mSendingList at most once, and remove clears it.
							mSendingList.remove(card.getTargetId());
							mAdapter.notifyDataSetChanged();
						}

					});
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pPosition, long id) {
		// Header rows are ignored. With one header, raw position 1 is the first data row.
		// parent.getAdapter() is the header-wrapping adapter, which maps that raw position to
		// index 0 of the shown list.
		if (pPosition < mListView.getHeaderViewsCount()) {
			return;
		}
		// The raw list position, which includes the header offset, is kept; the row itself is
		// kept for onResume and onActivityResult.
		position = pPosition;
		pos=(""+pPosition);
		ResponseCollectMyBean.CardCollecdMe cardInfo = (ResponseCollectMyBean.CardCollecdMe) parent.getAdapter().getItem(position);
		mClicked = cardInfo;
		// A mutual contact opens CardDetailActivity, but only if the local table has the card with
		// a non-empty target id; otherwise an alert says the card was not found. Other rows open
		// ContactDetailActivity for a result with request code 0.
		if (cardInfo.getStore().equals("true") && cardInfo.isTargetStore()) {
			Card card = new Card();
			card.setUserID(mUserId);
			card.setTargetId(cardInfo.getTargetid());
			
			if (Cards.queryCardByTargetId(this, card) && !"".equals(card.targetId)) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("targetId", card.targetId);
				bundle.putString("userId", mUserId);
				bundle.putString("store", "true");
				bundle.putString("getPrivacy", "0");
				bundle.putString("actType", "1");
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), CardDetailActivity.class);
				startActivity(intent);
			} else {
				new JwAlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.card_not_found))
						.setPositiveButton(R.string.i_know, null).show();
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", mUserId);
			bundle.putString("targetId", cardInfo.getTargetid());
			bundle.putString("name", cardInfo.name);
			bundle.putString("cmp", cardInfo.company);
			bundle.putString("pos", cardInfo.position);
			bundle.putString("picpath", cardInfo.photoRemotePath);
			bundle.putString("isReq", cardInfo.isReq() + "");
			bundle.putString("from", "ContactAddFromCollectMeActivity");
			bundle.putBoolean("transValue", true);
			bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
			bundle.putString("reqStatus", cardInfo.req?"1":"0");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Returns an immutable empty list for an empty query. Otherwise the query is lowercased and
	 * its spaces removed. For example, "Li Na" becomes "lina" and gets the English searchers,
	 * while a query made only of spaces becomes empty, matches the CJK pattern and gets the
	 * Chinese searchers. Each searcher scans every row in turn, and the card id set keeps a row
	 * that matches several searchers from appearing twice. Results are ordered by the first
	 * searcher that matched.
	 */
	public List<ResponseCollectMyBean.CardCollecdMe> searchCardsFromList(List<ResponseCollectMyBean.CardCollecdMe> sourceList, String queryString) {
		List<ResponseCollectMyBean.CardCollecdMe> result;
		if (TextUtils.isEmpty(queryString)) {
			result = Collections.emptyList();
		} else {
			result = new LinkedList<ResponseCollectMyBean.CardCollecdMe>();
			Set<String> ids = new HashSet<String>();
			String s = queryString.toLowerCase().replaceAll(" ", "");
			List<com.pellezo.card.util.SearcherFactory.ISearcher<Card>> searchers;
			if (s.matches("[\u4e00-\u9fa5]*")) {
				searchers = SearcherFactory.obtainAllChSearcher();
			} else {
				searchers = SearcherFactory.obtainAllEnSearcher();
			}
			for (com.pellezo.card.util.SearcherFactory.ISearcher<Card> searcher : searchers) {
				for (ResponseCollectMyBean.CardCollecdMe card : sourceList) {
					if (!ids.contains(card.getCardID()) && searcher.contains(card, s)) {
						result.add(card);
						ids.add(card.getCardID());
					}
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result is handled; the reset below redraws the full list and drops any
		// search filter.
		if(data!=null){
			String reqStatus = data.getStringExtra("reqstatus");			//从详情页面返回来的状态
			// A reqstatus of "1" means the detail screen sent a request, so the row shows it as sent.
			if(requestCode==0&&resultCode==RESULT_OK&&!TextUtils.isEmpty(reqStatus)&&reqStatus.equals("1")){
				mClicked.req = true;
			}
			mAdapter.resetDataSet(mSourceList);
			super.onActivityResult(requestCode, resultCode, data);		
		}
	}
}
