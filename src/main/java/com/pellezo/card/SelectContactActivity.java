/*
 * Lists the user's cards and either opens a card's details (main mode) or picks a card to open a
 * chat, optionally forwarding a message. Each search-bar edit and each onResume calls loadData,
 * which restarts loader 0 with a Bundle that holds a "query" key only when the query is non-empty.
 * The loader callback picks search or full-list mode from that key, and onLoadFinished swaps
 * between two adapters. In full-list mode the adapter's section indexer fills indexHash, which the
 * letter sidebar uses to jump through the list. A floating overlay, created on the first letter
 * touch and removed in onDestroy, shows the touched letter for 1.5 seconds.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.holder.AbstractCardAdapter;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.holder.loader.CardLetterCountBinder;
import com.pellezo.card.memory.filter.CardStoreFilter;
import com.pellezo.card.memory.filter.CardStoreWithoutClerkFilter;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.pellezo.common.list.adapter.IndexerListAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SelectContactActivity extends BaseTabSubActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView listviewContacts;;
	/**
	 * True only when the launch extras carry "main" = true; it switches the title, the card
	 * filter, the click target and the header offset used when jumping.
	 */
	private boolean flagMain = false;
	private String userID;
	private Button btnReturn;
	private ContactAdapter myAdapter;
	private ContactAdapter searchAdapter;
	private Card selectedCard;
	private ChatMessage chatMessage;
	private LetterListView letterListView;

	/**
	 * Section labels the sidebar may send: two localized labels, then A to Z and "#"; splitList
	 * holds the same labels as a set for membership checks in updateIndex.
	 */
	private String[] item;

	private Set<String> splitList;
	private TextView overlay;
	private OverlayThread overlayThread;
	private WindowManager windowManager;
	/**
	 * Maps an upper-cased section label to the first list position of that section; rebuilt after
	 * every full-list load.
	 */
	public HashMap<String, Integer> indexHash = new HashMap<String, Integer>();

	private Handler handler = new Handler();
	private ImageView headIV;
	private TextView headTV;
	private TextView tv;
	private JwSearchBar mSearchBar;
	/**
	 * Added to indexed positions when jumping in main mode.
	 */
	private int headerCount = 0;
	public static final int REQUEST_CODE_START_TEMPLATE_LIST = 3423;

	/**
	 * Result code set just before finishing after a chat is opened.
	 */
	private int ResultCode = 10001;

	private String mediaCache;
	private boolean isfromCradImg = false;
	private Context mContext;
	/**
	 * Loader arguments reused across restarts; whether the "query" key is present decides search
	 * mode in onCreateLoader.
	 */
	private Bundle bundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact);

		mContext = this;

		letterListView = (LetterListView) findViewById(R.id.ContactLetterList);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		Bundle b = getIntent().getExtras();
		// Extras may be null when the activity starts without extras; only an explicit true
		// enables main mode.
		if (b != null && b.getBoolean("main")) {
			flagMain = true;
		}

		chatMessage = new ChatMessage();
		chatMessage = (ChatMessage) getIntent().getSerializableExtra("message");
		userID = PreferenceWrapper.get("userID", "0");
		item = new String[] { this.getString(R.string.dealing),
				this.getString(R.string.newcard), "A", "B", "C", "D", "E", "F",
				"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
				"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
		splitList = new HashSet<String>();
		for (int i = 0; i < item.length; i++) {
			splitList.add(item[i]);
		}
		init();

		findViewById(R.id.requestET).requestFocus();
		// These extras are not needed for loading; they are only passed on to the chat screen from
		// onItemClick.
		mediaCache = this.getIntent().getStringExtra("mediaCache");
		isfromCradImg = this.getIntent().getBooleanExtra("is_card_img", false);
	}

	private void init() {
		tv = ((TextView) findViewById(R.id.sele_header));
		btnReturn = ((Button) findViewById(R.id.btnCancel));
		btnReturn.setOnClickListener(this);
		Button btn_addguide = (Button) findViewById(R.id.btnAddGuide);
		btn_addguide.setText(R.string.add_from_contact);
		btn_addguide.setOnClickListener(this);
		if (flagMain) {
			tv.setText(R.string.title_contacts);
		}
		mSearchBar = (JwSearchBar) findViewById(R.id.search_bar);
		mSearchBar
				.setTextChangedListener(new JwSearchBar.TextChangedListener() {
					@Override
					public void afterTextChanged(Editable s) {
						loadData();
					}
				});
		// The full-list adapter shows section and pinned headers, while the search adapter shows a
		// flat list.
		myAdapter = new ContactAdapter(this);
		myAdapter.setSectionHeaderDisplayEnabled(true);
		myAdapter.setPinnedPartitionHeadersEnabled(true);
		searchAdapter = new ContactAdapter(this);
		searchAdapter.setSectionHeaderDisplayEnabled(false);
		searchAdapter.setPinnedPartitionHeadersEnabled(false);
		listviewContacts = ((ListView) findViewById(R.id.contactsLV));
		listviewContacts.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onDestroy() {
		if (windowManager != null) {
			// windowManager is set only by initOverlay, so a non-null value means the overlay view
			// was added and must be removed.
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	private void loadData() {
		String query = getCurrentQueryString();
		// Removing the key on an empty query makes the next loader fall back to the full sorted
		// list.
		if (TextUtils.isEmpty(query)) {
			bundle.remove("query");
		} else {
			bundle.putString("query", query);
		}
		// restartLoader drops the previous loader so the new arguments take effect; every text
		// change triggers a fresh query.
		getSupportLoaderManager().restartLoader(0, bundle, callback);
	}

	private String getCurrentQueryString() {
		// Trims the text and strips anything matching Tool.SQL_REPLACE_PATTER before it reaches
		// the search URI.
		return mSearchBar.getText().trim()
				.replaceAll(Tool.SQL_REPLACE_PATTER, "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Hides the soft keyboard before finishing so it does not linger over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.btnAddGuide:
			startActivity(new Intent(this, ContactAddFromContactActivity.class));
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int location,
			long id) {
		if (flagMain) {
			// ListView positions count header views, but the adapter indexes from its first row;
			// with one header, tapping position 3 reads adapter item 2.
			selectedCard = (Card) parent.getAdapter()
					.getItem(location - listviewContacts.getHeaderViewsCount());
			Intent intent = new Intent(this, CardDetailActivity.class);
			intent.putExtra("cardId", selectedCard.getCardid());
			intent.putExtra("userId", userID);
			intent.putExtra("targetId", selectedCard.getTargetid());
			intent.putExtra("actType", "1");
			startActivity(intent);
		} else {
			Card card = (Card) parent.getAdapter()
					.getItem(location - listviewContacts.getHeaderViewsCount());
			Intent intent = new Intent(mContext, ChatActivity.class);
			// A local Bundle for the chat extras, separate from the field that carries the loader
			// arguments.
			Bundle bundle = new Bundle();
			bundle.putString("targetid", card.getTargetId());
			bundle.putString("name", CardTool.getPersonCardName(card));
			bundle.putString("otherphotourl", card.getPhotoRemotePath());
			bundle.putString("cardId", card.getCardID());

			bundle.putBoolean("is_card_img", this.isfromCradImg);
			bundle.putString("mediaCache", mediaCache);

			// When forwarding a message, the chat opens only after the user confirms; cancelling
			// leaves this screen open.
			if (chatMessage != null) {
				intent.putExtra("message", (Serializable) chatMessage);

				new JwAlertDialog.Builder(this)
						.setTitle(this.getString(R.string.transpond))
						.setMessage(this.getString(R.string.transpondstr))
						.setNegativeButton(this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton(this.getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											intent.putExtra("message",
													(Serializable) chatMessage);
											intent.putExtras(bundle);
											startActivity(intent);
											// The result is set before finish so the caller
											// receives ResultCode (10001).
											setResult(ResultCode);
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}).show();

			} else {
				intent.putExtras(bundle);
				startActivity(intent);
				setResult(ResultCode);
				finish();
			}

		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is a separate application window that is not touchable or focusable, so
		// touches still reach the sidebar and the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void updateIndex(SectionIndexer indexer) {
		// Cleared first so letters missing from the new data no longer map to stale positions.
		indexHash.clear();
		if (indexer != null) {
			Object[] sections = indexer.getSections();
			final int length = sections.length;
			for (int i = 0; i < length; i++) {

				// Upper-cased to match splitList and the labels the sidebar sends; sections
				// outside that set are ignored.
				final String section = sections[i].toString().toUpperCase();
				// Check the index letter
				if (!splitList.contains(section)) {
					continue;
				}
				// A position of -1 means the indexer has no row for this section, so it is
				// skipped.
				final int position = indexer.getPositionForSection(i);
				if (position == -1) {
					continue;
				}
				indexHash.put(section, position);
			}
		}
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// The runnable and the overlay window are created lazily on the first touch.
			if (overlayThread == null) {
				overlayThread = new OverlayThread();
			}
			if (windowManager == null) {
				initOverlay();
			}
			// A letter with no indexed section still shows the overlay but does not scroll the
			// list.
			if (indexHash.get(s) != null) {
				int pos = indexHash.get(s);
				listviewContacts.setSelection(flagMain ? (pos + headerCount)
						: pos);
			}
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide means repeated touches keep the overlay up until 1.5
			// seconds after the last touch.
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1500);

		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		public void run() {
			// Runs on the main thread through the handler; GONE also releases the overlay's layout
			// space.
			overlay.setVisibility(View.GONE);
		}

	}

	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Set in onCreateLoader and read in onLoadFinished, so it reflects whichever loader was
		// created most recently.
		private boolean isSearchMode;

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle bundle) {
			CardFilterLoader loader;

			isSearchMode = bundle != null && bundle.containsKey("query");

			// Main mode uses CardStoreFilter and other modes use CardStoreWithoutClerkFilter; only
			// full-list mode gets a CardLetterCountBinder for letter sections.
			if (flagMain) {
				loader = new CardFilterLoader(mContext, userID,
						new CardStoreFilter(),
						isSearchMode ? null : new CardLetterCountBinder());
			} else {
				loader = new CardFilterLoader(
						mContext,
						userID,
						new CardStoreWithoutClerkFilter(),
						isSearchMode ? null
								: new CardLetterCountBinder());
			}
			if (isSearchMode) {
				final String query = bundle.getString("query");
				loader.setUri(JwProvider.CARD_SEARCH_URI);
				loader.setQuery(query);
				// A card can match the search in several rows, so results are grouped by cardid
				// and ordered by the lowest match type, then by nameindex.
				loader.setSortOrder("min(type),nameindex");
				loader.setGroupBy("cardid");
			} else {
				loader.setUri(JwProvider.CARD_CONTENT_URI);
				loader.setSortOrder("nameindex");
			}
			loader.setProjection(Card.DISPLAY_COLUMNS);
			// Content changes reload the data at most once every 2000 ms.
			loader.setUpdateThrottle(2000);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			// Search results have no sections, so the letter sidebar is hidden while searching.
			if (isSearchMode) {
				searchAdapter.changeCursor(cursor);
				letterListView.setVisibility(View.GONE);
				// The adapter is set only when it changes, so reloading the same mode keeps the
				// scroll position.
				if (listviewContacts.getAdapter() != searchAdapter) {
					listviewContacts.setAdapter(searchAdapter);
				}
			} else {
				myAdapter.changeCursor(cursor);
				updateIndex(myAdapter.getIndexer());
				letterListView.setVisibility(View.VISIBLE);
				if (myAdapter != listviewContacts.getAdapter()) {
					listviewContacts.setAdapter(myAdapter);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}

	};

	public class ContactAdapter extends AbstractCardAdapter {
		public ContactAdapter(Context context) {
			super(context);
		}

		@Override
		protected View newView(Context context, int partition, Cursor cursor,
				int position, ViewGroup parent) {

			// The holder caches child views on the item, letting bindView skip repeated
			// findViewById calls.
			ViewHolder cacheView = new ViewHolder();
			View itemView = getLayoutInflater().inflate(R.layout.card_list_item,
					null, false);
			cacheView.tag = ((TextView) itemView.findViewById(R.id.itemTitle));
			cacheView.userImage = ((WebImageView) itemView
					.findViewById(R.id.user_image));
			cacheView.userName = ((TextView) itemView
					.findViewById(R.id.item_username));
			cacheView.userPosition = ((TextView) itemView
					.findViewById(R.id.item_userposition));
			cacheView.status = ((ImageView) itemView.findViewById(R.id.user_new));
			cacheView.mainitemRL = itemView.findViewById(R.id.mainitemRL);
			cacheView.layoutTitle = itemView.findViewById(R.id.title_layout);
			cacheView.statusTV = (TextView) itemView.findViewById(R.id.item_statusTV);
			itemView.setTag(cacheView);
			return itemView;
		}

		@Override
		protected void bindView(View v, int partition, Cursor cursor,
				int position) {

			ViewHolder cacheView = (ViewHolder) v.getTag();
			// Recycled views may still show a header from an earlier row, so the header is hidden
			// before the section check.
			cacheView.layoutTitle.setVisibility(View.GONE);
			if (isSectionHeaderDisplayEnabled()) {
				IndexerListAdapter.Placement placement = getItemPlacementInSection(position);
				if (placement.firstInSection) {
					cacheView.layoutTitle.setVisibility(View.VISIBLE);
					cacheView.tag.setText(placement.sectionHeader);
				}
			}
			Card card = Card.displayCursor2Card(cursor);
			// Status views are reset on every bind for the same recycling reason.
			cacheView.statusTV.setVisibility(View.GONE);

			cacheView.status.setVisibility(View.GONE);
			cacheView.userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
				cacheView.userImage.loadImage(card.getPhotoRemotePath(),
						ImageLoadConfigFactory.AVATAR);
			} else {
				// Cards without a remote photo fall back to the default avatar.
				cacheView.userImage.setImageResource(R.drawable.d_touxiang);
			}

			cacheView.userName.setText(CardTool.getPersonCardName(card));
			// Companies and positions are joined with "@@@"; firstCompany is the first non-empty company.
			// For example, company "@@@Acme" with position "Manager@@@Lead" shows "Manager |
			// Acme".
			String[] companies = card.getCompany().split("@@@");

			String firstCompany = "";
			if (companies != null) {
				for (int ii = 0, length = companies.length; ii < length; ii++) {
					if (companies[ii].length() > 0) {
						firstCompany = companies[ii];
						break;
					}
				}
			}

			// With no position only the company shows; with a position but no company only the
			// first position shows; with both it shows "position | company".
			if (TextUtils.isEmpty(card.getPosition())) {
				cacheView.userPosition.setText(firstCompany);
			} else {
				if (TextUtils.isEmpty(firstCompany)) {
					String positions[] = card.getPosition().split("@@@");
					cacheView.userPosition.setText(positions[0]);
				} else {
					String positions[] = card.getPosition().split("@@@");
					cacheView.userPosition
							.setText(positions[0] + " | " + firstCompany);
				}
			}

		}

		@Override
		public Card getItem(int position) {
			// Converts the cursor row at this position into a Card, which onItemClick relies on
			// when it casts the item.
			Cursor cursor = (Cursor) super.getItem(position);
			return Card.displayCursor2Card(cursor);
		}

	};
}
