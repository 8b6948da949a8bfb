/*
 * Lets the user pick contacts from a card list and share the card named by the "cardid" extra with
 * them. Every search-bar change restarts loader 0 through startLoadData. The callback picks either
 * the search table or the full card table, then hands the cursor to CardCursorAdapter. Item clicks
 * toggle cards in mSelectedList, which drives the row checkboxes and the confirm button's count.
 * Confirm either shares at once or first shows the prompt dialog; shareCard posts the comma-joined
 * card ids and finishes the activity on success or failure.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.AbstractCardAdapter;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.holder.loader.CardLetterCountBinder;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.memory.ICardIndexer;
import com.pellezo.card.memory.filter.ShareableGroupCardFilter;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.pellezo.common.list.adapter.IndexerListAdapter;

import java.util.LinkedList;
import java.util.List;

public class ShareContactToOtherActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView mListView;
	Button mBtnConfirm;
	JwSearchBar mSearchBar;

	String mUserId;
	String mCardId;
	CheckBox mCheckBox;
	String mCardName;
	
	/**
	 * Newest selection goes to the head, so this order is also the order of ids in the share
	 * request.
	 */
	List<Card> mSelectedList = new LinkedList<Card>();

	private CardCursorAdapter cardAdapter;
	/**
	 * Kept in step with mSelectedList by onItemClick and used only for the confirm button label.
	 */
	private int selectedPeopleNumber = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_choose);
		// Falls back to "0" when no user is stored; it is both the request user and the prefix of
		// the "shareprompt" preference key.
		mUserId = PreferenceWrapper.get("userID", "0");
		mCardId = getIntent().getStringExtra("cardid");
		mCardName = getIntent().getStringExtra("cardname");

		mListView = (ListView) findViewById(R.id.list);

		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mListView.setOnItemClickListener(this);
		cardAdapter = new CardCursorAdapter(this);
		// bindView shows a row's section title only while this flag is on.
		cardAdapter.setSectionHeaderDisplayEnabled(true);
		cardAdapter.setPinnedPartitionHeadersEnabled(true);
		mListView.setAdapter(cardAdapter);

		mBtnConfirm.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);

		mSearchBar = (JwSearchBar) findViewById(R.id.search_bar);
		mSearchBar.setTextChangedListener(new JwSearchBar.TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke restarts the loader; the loader's update throttle coalesces the
				// resulting reloads.
				startLoadData();
			}
		});

		// The search bar starts empty here, so the first load reads the full card table with
		// letter counts.
		startLoadData();
	}

	private static final int DIALOG_SHARE_PROMPT = 101;

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_SHARE_PROMPT:
			// Managed dialogs are built once per id, so this setup, including the mCheckBox
			// assignment, runs on first show only.
			final Dialog dialog = new Dialog(this, R.style.dialog_no_board);
			dialog.setContentView(R.layout.shareprompt);
			Button btnOk = (Button) dialog.findViewById(R.id.shareok);
			Button btnCancel = (Button) dialog.findViewById(R.id.sharecancel);
			TextView textview = (TextView) dialog
					.findViewById(R.id.share_textview);
			textview.setOnClickListener(this);
			final CheckBox checkbox = (CheckBox) dialog
					.findViewById(R.id.share_checkbox);
			mCheckBox = checkbox;
			TextView namecard = (TextView) dialog.findViewById(R.id.shareText);
			// The R.string.de suffix is appended only to a non-empty name.
			if (!TextUtils.isEmpty(mCardName)){
				namecard.setText(getString(R.string.sharetext, mCardName+getString(R.string.de)));
			} else{
				namecard.setText(getString(R.string.sharetext, mCardName));
			}
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A ticked box stores "1" under the per-user key, and onClick then skips this
					// dialog on later confirms.
					if (checkbox.isChecked()) {
						PreferenceWrapper.put(mUserId+"shareprompt", "1");
						PreferenceWrapper.commit();
					}
					dismissDialog(DIALOG_SHARE_PROMPT);
					shareCard();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_SHARE_PROMPT);
				}
			});
			dlg = dialog;
			break;
		default:
			break;
		}

		return dlg;
	}

	/**
	 * Reused across restarts; startLoadData adds or removes the "query" key before each one.
	 */
	private Bundle bundle = new Bundle();
	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

		private boolean isSearchMode;

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			// Search mode depends only on whether the bundle carries a "query" key, not on its
			// value.
			isSearchMode = arg1 != null && arg1.containsKey("query");
			CardFilterLoader loader;
			if (isSearchMode) {
				loader = new CardFilterLoader(ShareContactToOtherActivity.this,mUserId,new ShareableGroupCardFilter(mCardId), null);// 这里的分类索引将自动失效
				String query = arg1.getString("query");
				loader.setUri(JwProvider.CARD_SEARCH_URI);// 查询来源为姓名名片搜索表
				loader.setQuery(query);
				// Grouping by cardid collapses multiple matching search rows for one card into a
				// single list row.
				loader.setSortOrder("min(type),nameindex");
				loader.setGroupBy("cardid");
			} else {
				loader = new CardFilterLoader(ShareContactToOtherActivity.this,mUserId,new ShareableGroupCardFilter(mCardId), new CardLetterCountBinder());
				loader.setUri(JwProvider.CARD_CONTENT_URI);// 查询来源为名片表全表
				loader.setSortOrder("nameindex");
			}
			loader.setProjection(Card.DISPLAY_COLUMNS);
			loader.setUpdateThrottle(2000);// 区间2000ms的更新会被最后一次更新覆盖
			return loader;
		}
		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
			// Each finished load replaces the whole list, so selections survive only through
			// mSelectedList, not the cursor.
			cardAdapter.changeCursor(arg1);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	};

	private void startLoadData() {// 重新加载数据
		String query = getCurrentQueryString();
		if (TextUtils.isEmpty(query)) {
			bundle.remove("query");
		} else {
			bundle.putString("query", query);
		}
		// Restarting id 0 drops the previous load and calls onCreateLoader again with the current
		// bundle.
		getSupportLoaderManager().restartLoader(0, bundle, callback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// getItem is overridden below to return a Card, so this cast holds.
		Card card = (Card) parent.getAdapter().getItem(position);
		// Toggles membership; e.g. tapping A then B gives [B, A] and count 2, and tapping A again
		// leaves [B] and count 1.
		if(mSelectedList.contains(card)){
			mSelectedList.remove(card);
			selectedPeopleNumber--;
		}
		else {
			mSelectedList.add(0,card);
			selectedPeopleNumber++;
		}
		// Rebinding rows re-reads mSelectedList, so checkboxes follow the new selection.
		cardAdapter.notifyDataSetChanged();
		mBtnConfirm.setEnabled(!mSelectedList.isEmpty());
		// With a non-zero count the label reads like "share(2)" and the button is enabled; at zero
		// it reverts and is disabled.
		if(selectedPeopleNumber!=0) {
			mBtnConfirm.setText(getString(R.string.sharecard)+"("+selectedPeopleNumber+")");
			mBtnConfirm.setEnabled(true);
		}

		else
		{
			mBtnConfirm.setText(getString(R.string.sharecard));
			mBtnConfirm.setEnabled(false);
		}
	}

	/**
	 * Caches row views: newView stores it with setTag and bindView reads it back, avoiding
	 * repeated lookups.
	 */
	static class ViewHolder {
		public TextView titleView;
		public RelativeLayout contentView;
		public WebImageView avatar;
		public TextView nameView;
		public TextView companyView;
		public CheckBox checkBox;
	}

	class CardCursorAdapter extends AbstractCardAdapter {

		public CardCursorAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createPinnedSectionHeaderView(Context context,
				ViewGroup parent) {
			// Inflates a full row layout but returns only its title TextView as the pinned header.
			TextView v = (TextView) getLayoutInflater().inflate(
					R.layout.contact_choose_item, null).findViewById(R.id.title);
			return v;
		}

		@Override
		protected void setPinnedSectionTitle(View pinnedHeaderView, String title) {
			if (pinnedHeaderView instanceof TextView) {
				((TextView) pinnedHeaderView).setText(title);
			}
		}

		@Override
		protected View newView(Context context, int partition, Cursor cursor,int position, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			View convertView = getLayoutInflater().inflate(R.layout.contact_choose_item, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.contentView = (RelativeLayout) convertView.findViewById(R.id.content);
			holder.avatar = (WebImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.companyView = (TextView) convertView.findViewById(R.id.position);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);

			return convertView;
		}

		@Override
		protected void bindView(View v, int partition, Cursor cursor, int position) {
			ViewHolder holder = (ViewHolder) v.getTag();

			Card card = Card.displayCursor2Card(cursor);

			String title = CardTool.extractData(card.getPosition());
			String company = CardTool.extractData(card.getCompany());
			final String titleWithCompany = StringUtils.concatWith(" | ", title, company);

			// Rows are recycled, so the title is hidden first and shown again only for the first
			// row of a section.
			holder.titleView.setVisibility(View.GONE);

			// bind section header
			if (isSectionHeaderDisplayEnabled()) {
				IndexerListAdapter.Placement placement = getItemPlacementInSection(position);

				if (placement.firstInSection) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(placement.sectionHeader);
				}
			}

			holder.contentView.setVisibility(View.VISIBLE);
			holder.avatar.loadImage(card.getPhotoRemotePath(),ImageLoadConfigFactory.AVATAR);
			holder.nameView.setText(CardTool.getPersonCardName(card));
			holder.companyView.setText(titleWithCompany);
			// The checkbox is not clickable state of its own; it mirrors whether this card is in
			// mSelectedList.
			holder.checkBox.setChecked(mSelectedList.contains(card));
		}

		@Override
		public Object getItem(int position) {
			Cursor cursor = (Cursor) super.getItem(position);
			// Converts the row cursor into a Card so onItemClick can add it to or match it against
			// mSelectedList.
			return Card.displayCursor2Card(cursor);
		}
	}

	private String getCurrentQueryString() {
		// Trims and strips Tool.SQL_REPLACE_PATTER matches; a result that ends up empty makes
		// startLoadData drop "query" and list all cards.
		String query = mSearchBar.getText().trim()
				.replaceAll(Tool.SQL_REPLACE_PATTER, "");
		return query;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			this.overridePendingTransition(R.anim.in_form_left,R.anim.out_to_right);
			break;
		case R.id.btn_confirm:
			// Only the exact value "1" skips the prompt; the default "0" or anything else shows
			// the dialog.
			if (PreferenceWrapper.get(mUserId+"shareprompt","0").equals("1")) {
				shareCard();
			} else {
				showDialog(DIALOG_SHARE_PROMPT);
			}
			break;
		case R.id.share_textview:
			// Tapping the dialog's text label flips its checkbox; mCheckBox is set when the dialog
			// is built.
			if (mCheckBox.isChecked()) {
				mCheckBox.setChecked(false);
			} else {
				mCheckBox.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	private void shareCard() {

		StringBuilder sb = new StringBuilder();
		// Ids 7 and 9 become "7,9," here and "7,9" after the trailing comma is removed below.
		for (ICardIndexer card : mSelectedList) {
			sb.append(card.getCardid()).append(",");
		}
		// With no selection the builder stays empty and no request is sent.
		if (sb.length() > 0&&sb.lastIndexOf(",")==sb.length()-1) {
			sb.deleteCharAt(sb.length()-1);
			HttpServiceHelper.doShareCard(this, mUserId, mCardId, sb.toString(), 
					new HttpRequestCallBack(this, true ,true ) {

						@Override
						public void onSuccessReceive(BaseResponse resultData) {
							ToastUtil.showSucceeImageToast(getContext() ,getContext().getString(R.string.shared_success));
							// The activity finishes after a success toast; the failure path below
							// finishes too, so either outcome closes the screen.
							ShareContactToOtherActivity.this.finish();
						}

						@Override
						public void onFailureReceive(BaseResponse resultData) {
							super.onFailureReceive(resultData);
							// After the base failure handling, shows a network-slow toast with the
							// fail icon.
							ToastUtil.showImageToast(ShareContactToOtherActivity.this.getApplicationContext(), ShareContactToOtherActivity.this.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
							ShareContactToOtherActivity.this.finish();
						}
					});
		}

	}
}
