/*
 * Shows the contacts matched for the logged-in user and lets the user tick any of them before
 * moving on to registration by mobile. The rows come from CachedContactDao through a CursorLoader,
 * and onLoadCompleted shows either the list or an empty-state layout. Ticked rows live in
 * contactsSelectFlag, keyed by cursor position, which the item-click handler, the adapter's
 * bindView and the add button all share. The add button copies the ticked rows into the
 * application's swapList and shows a confirmation dialog. The static batch helper sends one
 * request for a list of contacts and updates local match and card rows according to the response.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后用户推荐加为名片联系人
 */
public class UserRecommendActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnCancelListener,
		AdapterView.OnItemClickListener {

	/**
	 * Dialog id for the loading dialog; onLoadCompleted removes it through removeDialog.
	 */
	private static final int DIALOG_PROGRESS = 111;
	ListView mListView;
	MyAdapter mAdapter;
	LayoutInflater mInflater;
	LinearLayout checkCollectorLayout;
	Button btnAddToContacts;
	TextView tipFindCardUsers;
	LinearLayout headView;
	/**
	 * User id read from preferences in onCreate, defaulting to "0"; it is also read by the
	 * loader's background query.
	 */
	String mUserId;
	private ImageView im_recommend;
	/**
	 * Dialog id for the confirmation dialog shown after ticked contacts are stored.
	 */
	private static final int DIALOG_REQUEST_STORED = 4543;
	/**
	 * 如果主列表中的checkbox如果多个被选中，则需要全部请求添加
	 */
	private SparseBooleanArray contactsSelectFlag = new SparseBooleanArray();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		mUserId = PreferenceWrapper.get("userID", "0");
		setContentView(R.layout.user_recommend);
		// Inflated with no parent and added to the list only when the query returns rows, so an
		// empty result shows no header.
		headView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.user_recomment_list_head_view, null);
		tipFindCardUsers = (TextView) headView
				.findViewById(R.id.tip_find_card_users);
		checkCollectorLayout = (LinearLayout) findViewById(R.id.check_collector_layout);
		im_recommend = (ImageView) findViewById(R.id.Im_recommend);
		btnAddToContacts = (Button) findViewById(R.id.btn_add_to_contact);
		mListView = (ListView) findViewById(R.id.contacts_list);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btn_pass).setOnClickListener(this);
		findViewById(R.id.btn_add_to_contact).setOnClickListener(this);
		findViewById(R.id.btn_check_collector).setOnClickListener(this);

		// Loader id 0 with no arguments; the finished cursor is handed to onLoadCompleted through
		// mCursorLoaderCallbacks.
		getSupportLoaderManager().initLoader(0, null, mCursorLoaderCallbacks);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons skip the recommendations, go on to RegisterUseMobileActivity and close this
		// screen.
		case R.id.btn_pass:
		case R.id.btn_check_collector:
			Intent intent = new Intent();
			intent.setClass(this, RegisterUseMobileActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_add_to_contact:
			// Without a connection nothing is collected or stored; a toast is shown and the method
			// returns.
			if (!Tool.hasInternet(getApplicationContext())) {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),
						R.drawable.toast_fail, 0);
				return;
			}  
			List<CachedContact> swapList = new ArrayList<CachedContact>();
			// Keys are cursor positions with the header already subtracted, so ticked rows 0 and 2
			// give keys 0 and 2, and getItem moves the shared cursor to each in turn before it is
			// read.
			int count = contactsSelectFlag.size();
			for (int i = 0; i < count; i++) {
				CachedContact contact = cursorToMatchedContact((Cursor) mAdapter
						.getItem(contactsSelectFlag.keyAt(i)));
				swapList.add(contact);
			}
			
			JwApplication  jwapp = (JwApplication)getApplication();
			// The list is only handed to the application object here; no request is sent from this
			// handler.
			jwapp.swapList=swapList;
			// The dialog's positive button goes on to registration, so the stored list is used
			// after this screen closes.
			showDialog(DIALOG_REQUEST_STORED);		
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the head view of ListView
		if (position > 0)
			position--;
		// A tapped row is removed rather than set to false, so size() counts only ticked rows; for
		// example, list position 1 becomes key 0.
		if (contactsSelectFlag.get(position)) {
			contactsSelectFlag.delete(position);
		} else {
			contactsSelectFlag.append(position, true);
		}
		// Forces bindView to run again so each checkbox shows the new flag.
		mAdapter.notifyDataSetChanged();
		// The add button is enabled only while at least one row is ticked.
		if (contactsSelectFlag.size() > 0) {
			btnAddToContacts.setEnabled(true);
		} else {
			btnAddToContacts.setEnabled(false);
		}
	}

	private void onLoadCompleted(Cursor cursor) {
		removeDialog(DIALOG_PROGRESS);
		// A null cursor and an empty cursor are treated the same way: the list and add button are
		// hidden and the collector layout is shown with its image.
		if (cursor == null || cursor.getCount() <= 0) {
			mListView.setVisibility(View.GONE);
			checkCollectorLayout.setVisibility(View.VISIBLE);
			im_recommend.setImageResource(R.drawable.no_familiar);
			btnAddToContacts.setVisibility(View.GONE);
		} else {
			tipFindCardUsers.setText(getString(
					R.string.tip_find_card_users, cursor.getCount()));
			// The header is added as not selectable, which is why onItemClick shifts every
			// position down by one.
			mListView.addHeaderView(headView, null, false);

			mAdapter = new MyAdapter(getApplicationContext(), cursor);
			mListView.setAdapter(mAdapter);
		}
	}

	public class MyAdapter extends CursorAdapter {
		public MyAdapter(Context context, Cursor c) {
			// Passing false turns off auto-requery, so the adapter shows the cursor it was given.
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Each child view is stored as a tag under its own id, so bindView can fetch them from
			// recycled rows without searching the layout.
			final View convertView = mInflater.inflate(
					R.layout.user_recommend_item, null);
			convertView.setTag(R.id.checkbox,
					convertView.findViewById(R.id.checkbox));
			convertView.setTag(R.id.avatar,
					convertView.findViewById(R.id.avatar));
			convertView.setTag(R.id.name, convertView.findViewById(R.id.name));
			convertView.setTag(R.id.company,
					convertView.findViewById(R.id.company));
			return convertView;
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			CheckBox checkbox = (CheckBox) convertView
					.getTag(R.id.checkbox);
			// The checked state comes from the shared flags by cursor position, so a recycled row
			// never keeps the state of the row it showed before.
			checkbox.setChecked(contactsSelectFlag.get(cursor.getPosition()));
			WebImageView avatar = (WebImageView) convertView
					.getTag(R.id.avatar);
			TextView nameView = (TextView) convertView
					.getTag(R.id.name);
			TextView companyView = (TextView) convertView
					.getTag(R.id.company);

			CachedContact contact = cursorToMatchedContact(cursor);
			avatar.loadImage(contact.getHeadPic(),
					ImageLoadConfigFactory.AVATAR);

			String cardTitle = CardTool.extractData(cursor.getString(cursor
					.getColumnIndex("cardtitle")));
			String cardCompany = CardTool.extractData(cursor.getString(cursor
					.getColumnIndex("cardcompany")));

			String contactName = null;
			// i don't known why there would be null value
			if (TextUtils.isEmpty(contact.getName())) {
				contactName = "";
			} else {
				contactName = contact.getName();
			}
			String nameLabel;
			
			// With a card name the label is "X(Y)", where X is the card name and Y the contact
			// name; without one it is the contact name alone, or empty.
			if ( TextUtils.isEmpty(contact.getCardName())  ) {
				nameLabel = contactName;
			} else {
				nameLabel = contact.getCardName() + "(" + contactName + ")";
			}

			CharSequence titleAndCompany = StringUtils.concatWith(" | ", cardTitle,
					cardCompany);
			nameView.setText(nameLabel);
			companyView.setText(titleAndCompany);
		}

	}

	/**
	 * Reads the row at the cursor's current position into a new contact and always marks it as
	 * matched (1); callers must position the cursor first.
	 */
	private CachedContact cursorToMatchedContact(Cursor cursor) {
		CachedContact contact = new CachedContact();
		contact.setUserId(cursor.getString(cursor
				.getColumnIndex("userid")));
		contact.setContextId(cursor.getString(cursor
				.getColumnIndex("contact_id")));
		contact.setName(cursor.getString(cursor
				.getColumnIndex("contactName")));
		contact.setCardName(cursor.getString(cursor
				.getColumnIndex("cardname")));
		contact.setCardTitle(cursor.getString(cursor
				.getColumnIndex("cardtitle")));
		contact.setCardCompany(cursor.getString(cursor
				.getColumnIndex("cardcompany")));
		contact.setCardUserId(cursor.getString(cursor
				.getColumnIndex("carduserid")));
		contact.setIsMatched(1);
		contact.setHeadPic(cursor.getString(cursor
				.getColumnIndex("headpic")));
		return contact;
	}

	/**
	 * 数据库游标加载器
	 */
	LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Overrides loadInBackground so the DAO query runs off the main thread; the loader id and
		// arguments are not used.
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			Loader<Cursor> loader = new CursorLoader(
					getApplicationContext()) {
				@Override
				public Cursor loadInBackground() {
					return CachedContactDao.queryTrialMatchedCursor(
							 getApplicationContext(),mUserId);
				}
			};
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			onLoadCompleted(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.text_loading));
			// The loading dialog cannot be dismissed by the back key.
			dialog.setCancelable(false);
			dlg = dialog;
			break;
		case DIALOG_REQUEST_STORED:
			 JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
			 builder.setTitle(R.string.prompt);
			 builder.setMessage(R.string.msg_request_stored);
			 // Confirming goes on to registration and closes this screen, the same as the pass
			 // button.
			 builder.setPositiveButton(R.string.roger, new
			 DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 Intent intent = new Intent();
					intent.setClass(UserRecommendActivity.this, RegisterUseMobileActivity.class);
					startActivity(intent);
					finish();
			 }
			 });
			 
			 Dialog aDialog = builder.create();
			 // Touches outside the dialog do not close it, so the user must press the button.
			 aDialog.setCanceledOnTouchOutside(false);

			 dlg = aDialog;
			
			
			break;
		default:
			break;
		}
		return dlg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back opens ContactAddLead with the "action_from_user_gide" action before the default
		// handling closes this screen.
		Intent intent = new Intent("action_from_user_gide");
	    intent.setClass(this, ContactAddLead.class);
	    startActivity(intent);
	    super.onBackPressed();
		
	}
	/**
	 * 批量请求交换名片
	 * @param context
	 * @param mUserId
	 * @param swapList
	 */
	public static void handleSwapCardsBatchAction(final Context context,
			final String mUserId, final List<CachedContact> swapList) {
		
		// Joins the card user ids with commas; for ids 5 and 9 this builds "5,9," and the trailing
		// comma is then cut off to give "5,9".
		StringBuffer sb = new StringBuffer();
		int count = swapList.size();
		for (int i = 0; i < count; i++) {
			CachedContact contact = swapList.get(i);
			sb.append(contact.getCardUserId()).append(",");
		}
		String targetIds = sb.toString();
		// For an empty list the string is empty and the cut is skipped, since substring(0, -1)
		// would throw.
		if (!TextUtils.isEmpty(targetIds)) {
			targetIds = targetIds.substring(0, targetIds.length() - 1);
		}
		DebugLog.loge("batch swap cards", "mUserId:" + mUserId
				+ ",targetIds:" + targetIds);

		HttpServiceHelper.doSwapCardsBatch(context, mUserId, targetIds,
				new HttpRequestCallBack(context, false, false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						
						// The database updates run on a new thread so the response callback does
						// not wait for them.
						new Thread() {
							public void run() {
								int count = swapList.size();
								for (int i = 0; i < count; i++) {
									CachedContact contact = swapList.get(i);
									contact.setRequested(1);
									contact.setUserId(mUserId);
									// 更新联系人
									updateStatus(contact);
									// 更新加为联系人状态
									String cardUserId = contact
											.getCardUserId();
									updateCardReqStatus(cardUserId,
											1);
								}

							};
						}.start();

						DebugLog.loge("成功添加联系人 " + swapList.size() + " 个");

					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						// Status "121" marks the rows the same way as success, except that the
						// contact's user id is not overwritten with mUserId.
						if (resultData.getStatus().equals(
								"121")) {
							new Thread() {
								public void run() {
									int count = swapList.size();
									for (int i = 0; i < count; i++) {
										CachedContact contact = swapList.get(i);
										contact.setRequested(1);
										updateStatus(contact);
										// 更新加为联系人状态
										String cardUserId = contact
												.getCardUserId();
										updateCardReqStatus(cardUserId,
												1);
									}

								};
							}.start();

						} else if ("122".equals(resultData
								.getStatus())) {

							// Status "122" marks match rows with 2 and leaves the card table
							// unchanged; other failure statuses are only logged.
							new Thread() {
								public void run() {
									int count = swapList.size();
									for (int i = 0; i < count; i++) {
										CachedContact contact = swapList.get(i);
										contact.setRequested(2);
										updateStatus(contact);
									}

								};
							}.start();
						} else {
							DebugLog.loge(resultData.getMessage());
						}
					}

					@Override
					public void onFinally() {
						super.onFinally();
					}

					// Stores the string "1" in reqstatus for card rows matching the trimmed target
					// id and the current user.
					private void updateCardReqStatus(String targetId,
							int req) {
						String where = "targetId=? AND userid=?";
						String[] whereArgs = new String[] { StringUtils.trimNull(targetId),
								mUserId, };
						ContentValues values = new ContentValues();
						values.put("reqstatus",
								String.valueOf(1));
						context.getContentResolver().update(
								JwProvider.CARD_CONTENT_URI, values, where,
								whereArgs);
					}
					
					private void updateStatus(CachedContact contact) {
						// Only rows still at reqStatus 0 are updated, so a row already marked by
						// an earlier response keeps its value.
						String where = "carduserid=? AND userid=? AND reqStatus=0";
						String[] whereArgs = new String[] {
								String.valueOf(contact.getCardUserId()),
								String.valueOf(contact.getUserId()), };

						ContentValues values = new ContentValues();
						values.put("reqStatus",
								contact.getRequested());
						context.getContentResolver().update(
								JwProvider.CONTACT_MATCH_URI, values, where,
								whereArgs);
					}
				});
	}

}
