/*
 * Lets the user pick one card from the local card list and returns its card id to the caller. A
 * pick returns result 0, and the back button returns result 100 with id "0". A support Loader with
 * id 0 queries the card provider, filtered by NotMineAndClerkFilter built from the cardId extra.
 * An empty search box loads the full list with letter sections and a letter bar, while any text
 * switches to a search query and hides the bar. After each full load, the adapter's section
 * indexer is copied into indexHash so the letter bar can jump the list, and a floating overlay
 * window shows the touched letter.
 */
package com.pellezo.card;

import android.content.Context;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.CursorCardAdapter;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.holder.loader.CardLetterCountBinder;
import com.pellezo.card.memory.filter.NotMineAndClerkFilter;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.widget.JwSearchBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ChatSendCardActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String NO_MINE_GROUP = "NO_MINE_GROUP";
	private Button backButton;
	private CursorCardAdapter adapter;
	private ListView list;
	private Handler handler = new Handler();
	private OverlayThread overlayThread;
	/**
	 * The 27 section names, A to Z and #, that may become jump targets in indexHash.
	 */
	private HashSet<String> items;
	private LetterListView letterListView;
	/**
	 * Maps an uppercase section name to its first adapter position, not counting the header.
	 * updateIndex rebuilds it after each full load.
	 */
	public HashMap<String, Integer> indexHash = new HashMap<String, Integer>();
	private WindowManager windowManager;

	private TextView overlay;
	public String userID;
	private String cardId;
	private String targetId;
	private JwSearchBar mSearchBar;
	/**
	 * Loader arguments reused by every setData call. Whether it holds a "query" key alone decides
	 * search mode in onCreateLoader.
	 */
	Bundle bundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatsendcard);
		userID = PreferenceWrapper.get("userID", "0");
		backButton = (Button) findViewById(R.id.chatcardback);
		letterListView = (LetterListView) findViewById(R.id.LetterList);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		list = (ListView) findViewById(R.id.sendcard_lv);
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.chatsend_header, null);
		mSearchBar = (JwSearchBar) header.findViewById(R.id.search_bar);
		// The search-bar header shifts list positions by getHeaderViewsCount. Item clicks subtract
		// that count and letter jumps add it.
		list.addHeaderView(header);
		backButton.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// cardId is handed to NotMineAndClerkFilter in both loader modes.
		cardId = bundle.getString("cardId");
		targetId = bundle.getString("targetId");
		String[] item = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z", "#" };
		items = new HashSet<String>(Arrays.asList(item));
		overlayThread = new OverlayThread();
		// Adds the overlay window now, and onDestroy removes it.
		initOverlay();

		adapter = new CursorCardAdapter(this, R.layout.holder_item);
		adapter.setPinnedPartitionHeadersEnabled(true);
		adapter.setSectionHeaderDisplayEnabled(true);
		list.setAdapter(adapter);

		mSearchBar.setTextChangedListener(new JwSearchBar.TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				setData();
			}

		});

		// First load; after this, every text change in the search bar reruns setData.
		setData();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// the list's window: no view may have the focus (touch mode gives none at first)
				imm.hideSoftInputFromWindow(list.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent(ChatSendCardActivity.this,
						ChatActivity.class);
				// Taps on the header are ignored. For example, with one header, list position 3
				// maps to adapter item 2.
				if (position >= list.getHeaderViewsCount()) {

					intent.putExtra("cardId",
							adapter.getItem(
									position - list.getHeaderViewsCount())
									.getCardid());
					setResult(0, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatcardback:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("cardId", "0");
			setResult(100, intent);
			finish();
			break;
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Holds the mode of the most recently created loader, which onLoadFinished reads to decide
		// how to show the cursor.
		private boolean isSearchMode;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			this.isSearchMode = args != null && args.containsKey("query");
			CardFilterLoader loader;
			// Full list: the card content URI sorted by nameindex, with a CardLetterCountBinder
			// that only this mode receives.
			if (!isSearchMode) {
				loader = new CardFilterLoader(ChatSendCardActivity.this,
						userID, new NotMineAndClerkFilter(cardId),
						new CardLetterCountBinder());
				loader.setUri(JwProvider.CARD_CONTENT_URI);
				loader.setSortOrder("nameindex");
			} else {
				String query = args.getString("query");
				loader = new CardFilterLoader(ChatSendCardActivity.this,
						userID, new NotMineAndClerkFilter(cardId));
				loader.setUri(JwProvider.CARD_SEARCH_URI);
				loader.setQuery(query);
				loader.setSortOrder("min(type),nameindex");
				loader.setGroupBy(" cardid ");
			}
			loader.setProjection(Card.DISPLAY_COLUMNS);
			loader.setUpdateThrottle(2000);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (this.isSearchMode) {
				adapter.changeCursor(cursor);
				letterListView.setVisibility(View.GONE);
			} else {
				adapter.changeCursor(cursor);
				// Full loads reattach the adapter, rebuild indexHash from its indexer and show the
				// letter bar. Search results leave indexHash as it was and hide the bar.
				list.setAdapter(adapter);
				updateIndex(adapter.getIndexer());
				letterListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	public void setData() {
		String s = getCurrentQueryString();
		// A query emptied by trimming and pattern removal counts as no search; for example, "  "
		// gives the full list.
		if (TextUtils.isEmpty(s)) {
			bundle.remove("query");
		} else {
			bundle.putString("query", s);
		}
		// Restarting id 0 replaces the previous loader, so results are delivered for the latest
		// arguments.
		getSupportLoaderManager().restartLoader(0, bundle, callback);
	}

	private String getCurrentQueryString() {
		// Trims the text and strips matches of Tool.SQL_REPLACE_PATTER before it becomes the query
		// argument.
		return mSearchBar.getText().trim()
				.replaceAll(Tool.SQL_REPLACE_PATTER, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Removes the overlay window that initOverlay added to the window manager.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// Recreates the hide runnable or the overlay window if either is missing before use.
			if (overlayThread == null) {
				overlayThread = new OverlayThread();
			}

			if (windowManager == null) {
				initOverlay();
			}

			// A letter with no entry in indexHash only updates the overlay. Any other letter jumps
			// to its stored position plus the header count.
			if (indexHash.get(s) != null) {
				int position = indexHash.get(s);
				list.setSelection(position + list.getHeaderViewsCount());
			}
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Dropping the pending hide restarts the delay, so the overlay disappears 1.5 seconds
			// after the last letter change.
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1500);
		}

	}

	/**
	 * Hides the letter overlay. It is posted to the UI handler rather than run on a thread of its
	 * own.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A wrap-content application window that ignores touches and focus, so the overlay never
		// takes input away from the list beneath it.
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void updateIndex(final SectionIndexer indexer) {
		indexHash.clear();
		if (null == indexer) {
			return;
		}
		ArrayList<String> myLetter = new ArrayList<String>();
		Object[] sections = indexer.getSections();
		for (int i = 0, length = sections.length; i < length; i++) {

			// Section names are uppercased before lookup; for example, "b" is stored as "B". Only
			// names in items get a jump position, and positions of -1 are skipped.
			String name = sections[i].toString().toUpperCase();
			if (items.contains(name)) {
				int index = indexer.getPositionForSection(i);
				if (index != -1) {
					indexHash.put(name, index);
				}
			}
			// Every single-character name goes on the letter bar even without a jump entry. For
			// example, "?" is shown but touching it moves nothing.
			if (name.length() == 1) {
				myLetter.add(name);
			}

		}
		letterListView.setMyLetters(myLetter);
		letterListView.postInvalidate();
	}

}
