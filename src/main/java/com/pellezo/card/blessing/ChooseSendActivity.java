package com.pellezo.card.blessing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.CardListAdapter;
import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.holder.loader.CardLetterCountBinder;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.ContactForSend;
import com.pellezo.card.memory.filter.GroupMsgCardFilter;
import com.pellezo.card.tool.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chooses who gets a greeting (type "1", from a template) or a group message (type "2"): cards of
 * the holder that can be reached (GroupMsgCardFilter) on one tab, the phone contacts with a mobile
 * number (as cached by the contacts match) on the other, each with an A-Z index. SendHelper sends
 * to the chosen cards by id and to the chosen contacts by name and number. A group message
 * without text asks for it (BlessEditActivity) first.
 */
public class ChooseSendActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		LetterListView.OnTouchingLetterChangedListener, SendHelper.SendListener {

	/**
	 * Tells a long read of the contacts to stop; the read returns what it has so far.
	 */
	public static class Stopper {
		public volatile boolean isStop;
	}

	private static final int REQUEST_TEXT = 1;

	private String mUserId;
	private String mTemplate;
	private String mText;
	private String mPicUrl;
	private String mType;
	private String mVoicePath;
	private int mAudioTime;

	private RadioButton mTabCards;
	private RadioButton mTabContacts;
	private CheckBox mSelectAll;
	private Button mSelectedButton;
	private View mSelectLayout;
	private View mNoTargetLayout;
	private TextView mNoTargetTip;
	private ProgressBar mLoadingBar;
	private LetterListView mLetterListView;
	private ListView mCardsListView;
	private ListView mContactsListView;

	private CardListAdapter mCardsAdapter;
	private ContactsAdapter mContactsAdapter;
	private final SparseBooleanArray mCardsSelected = new SparseBooleanArray();
	private final SparseBooleanArray mContactsSelected = new SparseBooleanArray();
	private final HashMap<String, Integer> mCardsIndex = new LinkedHashMap<String, Integer>();
	private final HashMap<String, Integer> mContactsIndex = new LinkedHashMap<String, Integer>();
	/** The contacts with a header row (tag set to the letter) before each letter. */
	private List<CachedContact> mContacts = new ArrayList<CachedContact>();
	private boolean mIsCardsTab = true;
	private boolean mCardsLoaded;
	private LoadContactsTask mLoadContactsTask;

	/**
	 * template: the greeting template id (type "1"); text, picUrl, voicePath and audioTime: the
	 * greeting's text, picture and recording; type: SendHelper.TYPE_BLESS or TYPE_GROUPMSG.
	 */
	public static void startActivity(Context context, String template, String text, String picUrl,
			String type, String voicePath, int audioTime) {
		Intent intent = new Intent(context, ChooseSendActivity.class);
		intent.putExtra("template", template);
		intent.putExtra("text", text);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("type", type);
		intent.putExtra("voicePath", voicePath);
		intent.putExtra("audioTime", audioTime);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_send);
		mUserId = PreferenceWrapper.get("userID", "0");
		Intent intent = getIntent();
		mTemplate = intent.getStringExtra("template");
		mText = intent.getStringExtra("text");
		mPicUrl = intent.getStringExtra("picUrl");
		mType = intent.getStringExtra("type");
		mVoicePath = intent.getStringExtra("voicePath");
		mAudioTime = intent.getIntExtra("audioTime", 0);

		mTabCards = (RadioButton) findViewById(R.id.tab_card_persons);
		mTabContacts = (RadioButton) findViewById(R.id.tab_contacts);
		mSelectAll = (CheckBox) findViewById(R.id.select_all);
		mSelectedButton = (Button) findViewById(R.id.btn_selected);
		mSelectLayout = findViewById(R.id.select_layout);
		mNoTargetLayout = findViewById(R.id.layout_no_target);
		mNoTargetTip = (TextView) findViewById(R.id.tip_no_target);
		mLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		mLetterListView = (LetterListView) findViewById(R.id.ContactLetterList);
		mCardsListView = (ListView) findViewById(R.id.card_person_list);
		mContactsListView = (ListView) findViewById(R.id.contacts_list);
		setOnClickListenerIds(R.id.btn_cancel, R.id.btn_send, R.id.tab_card_persons, R.id.tab_contacts,
				R.id.select_all);
		mLetterListView.setOnTouchingLetterChangedListener(this);

		mCardsAdapter = new CardListAdapter(this);
		mCardsAdapter.setSectionHeaderDisplayEnabled(true);
		mCardsAdapter.setPinnedPartitionHeadersEnabled(true);
		mCardsAdapter.setSelectFlag(mCardsSelected);
		mCardsListView.setAdapter(mCardsAdapter);
		mCardsListView.setOnItemClickListener(this);
		mContactsAdapter = new ContactsAdapter();
		mContactsListView.setAdapter(mContactsAdapter);
		mContactsListView.setOnItemClickListener(this);

		showTab(true);
	}

	private void showTab(boolean cards) {
		mIsCardsTab = cards;
		(cards ? mTabCards : mTabContacts).setChecked(true);
		mCardsListView.setVisibility(cards ? View.VISIBLE : View.GONE);
		mContactsListView.setVisibility(cards ? View.GONE : View.VISIBLE);
		mLetterListView.setMyLetters(new ArrayList<String>((cards ? mCardsIndex : mContactsIndex).keySet()));
		mLetterListView.invalidate();
		if (cards && !mCardsLoaded) {
			mCardsLoaded = true;
			mLoadingBar.setVisibility(View.VISIBLE);
			getSupportLoaderManager().initLoader(0, null, mCardsCallback);
		} else if (!cards && mLoadContactsTask == null) {
			mLoadContactsTask = new LoadContactsTask();
			mLoadContactsTask.execute();
		}
		updateUI();
	}

	/**
	 * The tip when the shown tab has nobody to send to, the counts and check marks otherwise.
	 */
	private void updateUI() {
		int count = mIsCardsTab ? mCardsAdapter.getCount() : mContacts.size() - mContactsIndex.size();
		boolean loading = mLoadingBar.getVisibility() == View.VISIBLE;
		boolean empty = !loading && count <= 0;
		mNoTargetLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		mNoTargetTip.setText(mIsCardsTab ? R.string.no_card_persons_to_send : R.string.no_contacts_to_send);
		mSelectLayout.setVisibility(empty || loading ? View.GONE : View.VISIBLE);
		mLetterListView.setVisibility(empty || loading ? View.GONE : View.VISIBLE);
		SparseBooleanArray selected = mIsCardsTab ? mCardsSelected : mContactsSelected;
		mSelectAll.setChecked(count > 0 && selected.size() == count);
		mSelectedButton.setText(getString(R.string.selected, mCardsSelected.size() + mContactsSelected.size()));
		mCardsAdapter.notifyDataSetChanged();
		mContactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.tab_card_persons:
			showTab(true);
			break;
		case R.id.tab_contacts:
			showTab(false);
			break;
		case R.id.select_all:
			selectAll(mSelectAll.isChecked());
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	private void selectAll(boolean select) {
		if (mIsCardsTab) {
			mCardsSelected.clear();
			for (int i = 0; select && i < mCardsAdapter.getCount(); i++) {
				mCardsSelected.put(i, true);
			}
		} else {
			mContactsSelected.clear();
			for (int i = 0; select && i < mContacts.size(); i++) {
				if (!isHeader(mContacts.get(i))) {
					mContactsSelected.put(i, true);
				}
			}
		}
		updateUI();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SparseBooleanArray selected;
		if (parent == mCardsListView) {
			selected = mCardsSelected;
		} else {
			if (isHeader(mContacts.get(position))) {
				return;
			}
			selected = mContactsSelected;
		}
		if (selected.get(position)) {
			selected.delete(position);
		} else {
			selected.put(position, true);
		}
		updateUI();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		Integer position = (mIsCardsTab ? mCardsIndex : mContactsIndex).get(s);
		if (position != null) {
			(mIsCardsTab ? mCardsListView : mContactsListView).setSelection(position);
		}
	}

	private void send() {
		if (mCardsSelected.size() + mContactsSelected.size() == 0) {
			ToastUtil.showMessage(this, R.string.no_target_selected, Toast.LENGTH_SHORT);
			return;
		}
		if (SendHelper.TYPE_GROUPMSG.equals(mType) && TextUtils.isEmpty(mText)) {
			// The group message is written first and sent when it comes back.
			Intent intent = new Intent(this, BlessEditActivity.class);
			intent.putExtra(BlessEditActivity.PARAM_TYPE, SendHelper.TYPE_GROUPMSG);
			startActivityForResult(intent, REQUEST_TEXT);
			return;
		}
		new SendHelper(this, mUserId, mPicUrl, this).send(mTemplate, mType, mText, mVoicePath, mAudioTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TEXT && resultCode == Activity.RESULT_OK && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("text"))) {
			mText = data.getStringExtra("text");
			send();
		}
	}

	@Override
	public String onGetCardIds() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < mCardsSelected.size(); i++) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(mCardsAdapter.getItem(mCardsSelected.keyAt(i)).getCardid());
		}
		return ids.toString();
	}

	@Override
	public ArrayList<ContactForSend> onGetContactSendList() {
		ArrayList<ContactForSend> list = new ArrayList<ContactForSend>();
		for (int i = 0; i < mContactsSelected.size(); i++) {
			list.add(new ContactForSend(mContacts.get(mContactsSelected.keyAt(i))));
		}
		return list;
	}

	@Override
	public void onSendSuccess() {
		ToastUtil.showSucceeImageToast(getApplicationContext(), getString(R.string.sendsuccess));
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mLoadContactsTask != null) {
			mLoadContactsTask.mStopper.isStop = true;
		}
		super.onDestroy();
	}

	private static boolean isHeader(CachedContact contact) {
		return contact.tag != null;
	}

	private final LoaderManager.LoaderCallbacks<Cursor> mCardsCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CardFilterLoader loader = new CardFilterLoader(ChooseSendActivity.this, mUserId,
					new GroupMsgCardFilter(), new CardLetterCountBinder());
			loader.setUri(JwProvider.CARD_CONTENT_URI);
			loader.setProjection(Card.DISPLAY_COLUMNS);
			loader.setSortOrder("nameindex");
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mCardsAdapter.changeCursor(cursor);
			mCardsSelected.clear();
			mCardsIndex.clear();
			SectionIndexer indexer = mCardsAdapter.getIndexer();
			ArrayList<String> letters = new ArrayList<String>();
			if (indexer != null) {
				Object[] sections = indexer.getSections();
				for (int i = 0; i < sections.length; i++) {
					String letter = sections[i].toString().toUpperCase();
					int position = indexer.getPositionForSection(i);
					if (position != -1 && !mCardsIndex.containsKey(letter)) {
						mCardsIndex.put(letter, position);
						letters.add(letter);
					}
				}
			}
			if (mIsCardsTab) {
				mLetterListView.setMyLetters(letters);
				mLetterListView.invalidate();
			}
			mLoadingBar.setVisibility(View.GONE);
			updateUI();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mCardsAdapter.changeCursor(null);
		}
	};

	/**
	 * Reads the cached contacts off the main thread, sorted by name ("#" last), with a header row
	 * before each letter.
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, List<CachedContact>> {
		final Stopper mStopper = new Stopper();

		@Override
		protected void onPreExecute() {
			mLoadingBar.setVisibility(View.VISIBLE);
			updateUI();
		}

		@Override
		protected List<CachedContact> doInBackground(Void... params) {
			List<CachedContact> contacts = CachedContactDao.queryCacheContactsList(ChooseSendActivity.this,
					mUserId, mStopper);
			Collections.sort(contacts, new Comparator<CachedContact>() {
				@Override
				public int compare(CachedContact lhs, CachedContact rhs) {
					boolean lhsOther = "#".equals(lhs.getSortKey());
					boolean rhsOther = "#".equals(rhs.getSortKey());
					if (lhsOther != rhsOther) {
						return lhsOther ? 1 : -1;
					}
					return lhs.getSortKey().compareToIgnoreCase(rhs.getSortKey());
				}
			});
			List<CachedContact> rows = new ArrayList<CachedContact>();
			String letter = "";
			for (CachedContact contact : contacts) {
				String first = contact.getSortKey().substring(0, 1).toUpperCase();
				if (!first.equals(letter)) {
					letter = first;
					CachedContact header = new CachedContact();
					header.tag = letter;
					rows.add(header);
				}
				rows.add(contact);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List<CachedContact> rows) {
			mLoadingBar.setVisibility(View.GONE);
			if (mStopper.isStop) {
				return;
			}
			mContacts = rows;
			mContactsSelected.clear();
			mContactsIndex.clear();
			ArrayList<String> letters = new ArrayList<String>();
			for (int i = 0; i < rows.size(); i++) {
				if (isHeader(rows.get(i))) {
					mContactsIndex.put(rows.get(i).tag, i);
					letters.add(rows.get(i).tag);
				}
			}
			if (!mIsCardsTab) {
				mLetterListView.setMyLetters(letters);
				mLetterListView.invalidate();
			}
			updateUI();
		}
	}

	/**
	 * The contacts with their letter headers; rows show name, number and check mark.
	 */
	private class ContactsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public CachedContact getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseSendActivity.this)
						.inflate(R.layout.selectable_contact_list_item, parent, false);
			}
			CachedContact contact = getItem(position);
			boolean header = isHeader(contact);
			convertView.findViewById(R.id.title_layout).setVisibility(header ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.mainitemRL).setVisibility(header ? View.GONE : View.VISIBLE);
			if (header) {
				((TextView) convertView.findViewById(R.id.itemTitle)).setText(contact.tag);
			} else {
				((TextView) convertView.findViewById(R.id.item_username)).setText(contact.getName());
				((TextView) convertView.findViewById(R.id.item_mobile)).setText(contact.getMobile());
				((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(mContactsSelected.get(position));
			}
			return convertView;
		}
	}
}
