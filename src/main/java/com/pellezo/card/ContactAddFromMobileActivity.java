/*
 * Searches the server for a user by mobile number and shows the result as a list where the user
 * can open a contact's details or send a card-swap request. A tap on the search button validates
 * the input and calls doSearch, whose success callback builds the shared `list` and hands it to
 * MyAdapter. Row taps go through onItemClick to a detail screen, and the row's add button goes
 * through the adapter's own click handler, which changes the row's bean and redraws it. onResume
 * shows or hides a banner for an incomplete profile and enables or disables the add buttons to
 * match. The invite button reads its own label to choose between an SMS to the number that was not
 * found and a swap request to the target id from the last search.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseCollectMyBean;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAddFromMobileActivity extends BaseCompletedInfoActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Results of the last successful search, rebuilt on each one and null before the first. The
	 * adapter copies its element references, so a bean changed through clickedContact is the same
	 * object the list holds, and onActivityResult can pass this list back in to redraw.
	 */
	private List<ResponseCollectMyBean> list;

	/**
	 * Caches the subviews of one row so getView looks them up only when it inflates a new row.
	 */
	public static class ViewHolder {
		public WebImageView avatar;
		public TextView nameView;
		public TextView companyView;
		public TextView statusText;
		public Button btnAdd;
		public ProgressBar progress;
	}

	JwSearchBar mSearchBar;
	Button mBtnSearch;
	ListView mListView;
	MyAdapter mAdapter;
	/**
	 * Bean of the last tapped row. onActivityResult writes the status returned by the detail
	 * screen into it.
	 */
	ResponseCollectMyBean clickedContact;
	String mUnsearchedNumber;// 未被搜索到的号码，以便直接从短信邀请号码
	String mUserId;
	Context mContext;
	/**
	 * Set only when the search reports a match with no contact list. A later search does not clear
	 * it. The invite button's swap path reads it.
	 */
	String mTargetId;

	TextView mComleteInfoTip;
	LinearLayout mCompleteInfoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_from_mobile);
		mContext = this;
		// Falls back to "0" when no user id is stored.
		mUserId = PreferenceWrapper.get("userID", "0");

		// The header is inflated with no parent and added to the list, so the banner scrolls with
		// the results. It takes position 0, which is why onItemClick reads items through
		// parent.getAdapter() and treats a null item as the header.
		LinearLayout headContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.complete_info_tip, null);

		mCompleteInfoView = (LinearLayout) headContainer.findViewById(R.id.complete_info_view);
		mComleteInfoTip = (TextView) mCompleteInfoView.findViewById(R.id.text_info);
		mListView = getListView();
		// The header is added here, before any adapter exists. doSearch attaches the adapter after
		// the first result.
		mListView.addHeaderView(headContainer);

		mAdapter = new MyAdapter(getApplicationContext());
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mSearchBar = (JwSearchBar) findViewById(R.id.search_bar);
		mSearchBar.setEditGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// Focuses the search field so the user can type at once.
		mSearchBar.mSearchInput.requestFocus();

		mBtnSearch.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btn_invite).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		headContainer.findViewById(R.id.btn_complete_info).setOnClickListener(this);
	}

	/**
	 * Dialog ids used by onCreateDialog. Each one maps to a prompt with a single confirm button,
	 * and any other id yields null.
	 */
	public static final int DIALOG_INVALID_MOBILE = 101;
	public static final int DIALOG_NOT_FOUND = 102;

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_INVALID_MOBILE:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.need_valid_mobile)
					.setPositiveButton(R.string.sure, null).create();
			break;
		case DIALOG_NOT_FOUND:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.contact_not_found)
					.setPositiveButton(R.string.sure, null).create();
			break;
		}
		return dlg;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes back, for example after jumpToEditMyCard, so the banner
		// and the add buttons follow the current profile state. setEnable redraws only when the
		// flag really changes.
		if (!Tool.isMycardComplete()) {
			String fields = Common.unCompleteFields(this);
			mComleteInfoTip.setText(getString(R.string.text_uncomplete_info_contact, fields));
			mCompleteInfoView.setVisibility(View.VISIBLE);
			mAdapter.setEnable(false);
		} else {
			mCompleteInfoView.setVisibility(View.GONE);
			mAdapter.setEnable(true);
		}
	}

	/**
	 * Sends the number to the server. On an error or a failure it shows a toast and leaves the
	 * list as it was. On success it replaces the list's contents according to the server data.
	 */
	private void doSearch(final String mobile) {
		HttpServiceHelper.searchByMobile(this, mUserId, mobile, new HttpRequestCallBack(this, true, true) {

			@Override
			public void onServerError(Exception e) {
				super.onServerError(e);
				ToastUtil.showMessage(getContext(), R.string.request_failed, 2000);
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				super.onFailureReceive(resultData);
				ToastUtil.showMessage(getContext(), R.string.request_failed, 2000);
			}

			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				Intent intent = new Intent(ContactAddFromMobileActivity.this, MessageService.class);
				intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
				startService(intent);

				ResponseDataBean data = ((PellezoResponse) resultData).getData();
				// A new empty list each time, so results from an earlier search disappear. In the
				// not-found and no-contact branches it stays empty, so the adapter clears and the
				// empty view shows.
				list = new ArrayList<ResponseCollectMyBean>();
				// The outcomes are checked in order: not found, the user's own number, found with
				// no contact list, and found with contacts. Only the first and third change the
				// empty text and the invite button.
				if (!data.isFind()) {
					mUnsearchedNumber = mobile;
					((TextView) findViewById(R.id.empty_text)).setText(R.string.contact_not_found);
					((Button) findViewById(R.id.btn_invite)).setText(R.string.inviteentry);
					((Button) findViewById(R.id.btn_invite)).setEnabled(true);
					((Button) findViewById(R.id.btn_invite)).setBackgroundResource(R.drawable.button_add);
				} else if (data.isMyself()) {
					Card card = JwApplication.getMyCard();
					ResponseCollectMyBean collectMyBean = new ResponseCollectMyBean();
					collectMyBean.setName(card.getName());
					// A card id that is empty or not all digits becomes -1. For example "1234"
					// gives 1234 and "" gives -1.
					collectMyBean.setCardId(TextUtils.isEmpty(card.getCardID())
							|| !TextUtils.isDigitsOnly(card.getCardID()) ? -1 : Integer.valueOf(card.getCardID()));
					collectMyBean.setTitle(card.getPosition());
					collectMyBean.setCompany(card.getCompany());
					collectMyBean.setImg(card.getPhotoRemotePath());
					collectMyBean.setMyself(true);
					list.add(collectMyBean);
				} else if (data.getContact() == null) {
					((TextView) findViewById(R.id.empty_text)).setText(R.string.data_not_complete);
					((Button) findViewById(R.id.btn_invite)).setText(R.string.card_exchange);
					((Button) findViewById(R.id.btn_invite)).setEnabled(true);
					((Button) findViewById(R.id.btn_invite)).setBackgroundResource(R.drawable.button_add);
					// Kept for the invite button, whose label is now card_exchange, so a tap takes
					// the swap-request path.
					mTargetId = data.getTargetId();
				} else {
					list.addAll(data.getContact());
				}
				// The empty view and the adapter are attached only on the first result, so the
				// empty message never shows before a search. Later searches only refresh the data.
				if (mListView.getAdapter() == null) {
					mListView.setEmptyView(findViewById(R.id.empty_view));
					mListView.setAdapter(mAdapter);
				}
				mAdapter.refreshDataSet(list);
			}
		});
	}

	int position;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
		position = itemPosition;
		// The header row at position 0 has no item and returns null here, so the method stops.
		clickedContact = (ResponseCollectMyBean) parent.getAdapter().getItem(position);
		if (clickedContact == null) {
			return;
		}
		DebugLog.logi("test", clickedContact.getTargetId() + "  TargetId");
		// When both store flags are set, the method looks for a locally stored card by the row's
		// own list card id. If one exists it opens the card screen, and if not it opens the
		// contact screen with the chat type.
		if (clickedContact.isStore() && clickedContact.isTargetStore()) {
			// The card id is passed through sqlEscapeString, while the user id is joined into the
			// selection unquoted.
			Card card = Cards.queryCard(this, "userid=" + mUserId + " AND "
					+ "cardid=" + DatabaseUtils.sqlEscapeString(String.valueOf(clickedContact.getMyListCardId())));
			if (card != null) {
				Intent intent = new Intent(getApplicationContext(), CardDetailActivity.class);
				intent.putExtra("cardId", card.getCardID());
				intent.putExtra("userId", card.getUserID());
				intent.putExtra("fcount", card.getfCardsCount());
				// "2" for a company card, "1" for any other.
				intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
				Bundle bundle = new Bundle();

				bundle.putInt("type", MessageActivity.MESSAGETYPE_CHAT);
				bundle.putString("cardId", clickedContact.getMyListCardId() + "");
				bundle.putString("userId", mUserId);
				bundle.putString("targetId", clickedContact.getTargetId());
				bundle.putString("name", clickedContact.getName());
				bundle.putString("cmp", clickedContact.getCompany());
				bundle.putString("pos", clickedContact.getTitle());
				bundle.putString("picpath", clickedContact.getImg());
				bundle.putBoolean("transValue", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (clickedContact.isMyself()) {
			Intent intent = new Intent(this, MyContactDetailActivityNew.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ContactDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", mUserId);
			bundle.putString("targetId", clickedContact.getTargetId());
			bundle.putString("name", clickedContact.getName());
			bundle.putString("cmp", clickedContact.getCompany());
			bundle.putString("pos", clickedContact.getTitle());
			bundle.putString("picpath", clickedContact.getImg());
			String reqStatus;
			// When the server sent no status string, the boolean decides it: isReq true gives "1"
			// and false gives "0". Otherwise the server's string is passed through unchanged.
			if (TextUtils.isEmpty(clickedContact.getReqstatus())) {
				reqStatus = clickedContact.isReq() ? "1" : "0";
			} else {
				reqStatus = clickedContact.getReqstatus();
			}
			bundle.putString("reqStatus", reqStatus);
			bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
			bundle.putBoolean("transValue", true);
			intent.putExtras(bundle);
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			// Hides the keyboard before finishing, then plays the slide-out animation.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			}

			finish();
			this.overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
		}
			break;
		case R.id.btn_search:
			String mobile = mSearchBar.getText();
			// Order of checks: an empty entry shows a short toast, then a number that fails
			// Tool.validateMoblie shows a longer one. Only input that passes both hides the
			// keyboard and searches.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showMessage(this, R.string.tip_input_empty, 1000);
				return;
			}

			if (!Tool.validateMoblie(mobile)) {
				ToastUtil.showMessage(this, R.string.need_valid_mobile, 2000);
				return;
			}
			Tool.hideSoftKeyBoard(this);
			doSearch(mobile);
			break;
		case R.id.btn_invite:
			// The path is chosen by comparing the button's current label with the inviteentry
			// string, which doSearch sets only when no user is found.
			if (((Button) findViewById(R.id.btn_invite)).getText().toString()
					.equals(getString(R.string.inviteentry))) {
				String num = mUnsearchedNumber;
				String mySignature = Common.getMySignature();
				Card mCard = JwApplication.getMyCard();
				// Opens the SMS composer addressed to the unfound number, with a body built from
				// the user's card name, card id and signature.
				Uri uri = Uri.parse("smsto:" + num);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", getString(R.string.smsbody, mCard.name, mCard.cardID, mySignature));
				startActivity(it);

				Behaviour.addAction("2002", getApplicationContext());
			} else {
				// With no target id the tap does nothing. The return here leaves the switch the
				// same way the break would.
				if (!TextUtils.isEmpty(mTargetId)) {
					HttpServiceHelper.doSwapCard(mContext, PreferenceWrapper.get("userID", "0"), mTargetId,
							String.valueOf(-1), true, true, Refer.REFER_PHONE_NUM, "", null,
							new HttpRequestCallBack(mContext, true, false) {

								@Override
								public void onSuccessReceive(BaseResponse resultData) {
									((Button) findViewById(R.id.btn_invite)).setText(R.string.status_request_sended);
									((Button) findViewById(R.id.btn_invite)).setEnabled(false);
									((Button) findViewById(R.id.btn_invite))
											.setBackgroundResource(R.drawable.contact_reget_bt_style);
								}

								// A failure also shows the request as sent and disables the
								// button, then shows the server's message. Either outcome locks
								// the button.
								@Override
								public void onFailureReceive(BaseResponse resultData) {
									super.onFailureReceive(resultData);
									((Button) findViewById(R.id.btn_invite)).setText(R.string.status_request_sended);
									((Button) findViewById(R.id.btn_invite)).setEnabled(false);
									((Button) findViewById(R.id.btn_invite))
											.setBackgroundResource(R.drawable.contact_reget_bt_style);
									ToastUtil.makeText(mContext, resultData.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
				}
				return;
			}

			break;
		case R.id.btn_complete_info:
			jumpToEditMyCard();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds its own copy of the rows and handles the add-button taps itself. mEnable, set from
	 * onResume, blocks requests until the profile is complete.
	 */
	class MyAdapter extends BaseAdapter implements OnClickListener {
		LayoutInflater mInflater;
		List<ResponseCollectMyBean> mDataList;
		boolean mEnable = true;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mDataList = new ArrayList<ResponseCollectMyBean>();
		}

		public void setEnable(boolean enable) {
			if (mEnable != enable) {
				mEnable = enable;
				notifyDataSetChanged();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_to_contact:
				// When disabled, it only shows a toast. No request is sent and the row is not
				// changed.
				if (!mEnable) {
					ToastUtil.showMessage(mInflater.getContext(), R.string.complete_info_first, 1000);
					return;
				}

				// The bean comes from the tag that getView sets. Marking it as requesting and
				// redrawing swaps the add button for a progress bar while the swap is pending.
				final ResponseCollectMyBean contact = (ResponseCollectMyBean) v.getTag();
				contact.setRequesting(true);
				notifyDataSetChanged();

				HttpServiceHelper.doSwapCard(mInflater.getContext(), PreferenceWrapper.get("userID", "0"),
						contact.getTargetId(), String.valueOf(-1), true, true, "", "", null,
						new HttpRequestCallBack(mInflater.getContext(), false, false) {
							@Override
							public void onSuccessReceive(BaseResponse resultData) {
								// Updates the local card's request status only if a card with this
								// target id is already stored, then marks the bean as sent with
								// "1".
								String userId = PreferenceWrapper.get("userID", "0");
								String selection = "userid=" + userId + " AND " + "targetId="
										+ DatabaseUtils.sqlEscapeString(String.valueOf(contact.getTargetId()));
								Card mCard = Cards.queryCard(ContactAddFromMobileActivity.this, selection);

								// the card may not be stored locally yet
								if (mCard != null && !TextUtils.isEmpty(mCard.getCardID())) {
									mCard.setReqStatus("1");
									Cards.updateCardReqStatus(mContext, mCard);
								}
								contact.setReq(true);
								contact.setReqstatus("1");
								notifyDataSetChanged();
							}

							@Override
							public void onFailureReceive(BaseResponse resultData) {
								super.onFailureReceive(resultData);
								// Always clears requesting, then maps the status: "121" marks the
								// row as sent ("1") and shows the message, "122" sets "2", which
								// getView shows as contacted, and any other status resets isReq so
								// the add button returns, with a toast.
								contact.setRequesting(false);
								if ("121".equals(resultData.getStatus())) {
									contact.setReq(true);
									contact.setReqstatus("1");
									ToastUtil.showMessage(getApplicationContext(), resultData.getMessage());
								} else if ("122".equals(resultData.getStatus())) {
									contact.setReq(true);
									contact.setReqstatus("2");
								} else {
									contact.setReq(false);
									ToastUtil.showMessage(getApplicationContext(), resultData.getMessage());
								}
								notifyDataSetChanged();
							}
						});
				break;
			}
		}

		/**
		 * Copies the elements into mDataList, so later changes to the caller's list do not reach
		 * the adapter until the next call. A null or empty list clears the rows.
		 */
		public void refreshDataSet(List<ResponseCollectMyBean> list) {
			if (list == null || list.isEmpty()) {
				mDataList.clear();
			} else {
				mDataList.clear();
				mDataList.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ResponseCollectMyBean contact = (ResponseCollectMyBean) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.contact_add_from_moblie_item, null);
				holder.statusText = (TextView) convertView.findViewById(R.id.status);
				holder.avatar = (WebImageView) convertView.findViewById(R.id.avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.companyView = (TextView) convertView.findViewById(R.id.company);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add_to_contact);
				holder.btnAdd.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is reset on every bind because recycled rows are reused for other beans. The
			// click handler must get the bean now shown, not the one the row was first inflated
			// for.
			holder.btnAdd.setTag(contact);
			String name = contact.getName();
			if (TextUtils.isEmpty(name)) {
				holder.nameView.setText(R.string.info_not_complete);
			} else {
				holder.nameView.setText(name);
			}
			holder.avatar.loadImage(contact.getImg(), ImageLoadConfigFactory.AVATAR);
			if (contact.getCompany() != null)
				holder.companyView.setText(contact.getCompany());
			else
				holder.companyView.setText("");

			// State precedence: own card, then contacted (both store flags or status "2"), then
			// sent (isReq or status "1"), then requesting, then the add button. So after a
			// successful swap the row shows sent even though requesting stays true.
			if (contact.isMyself()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.statusText.setText(R.string.myself);
			} else if ((contact.isStore() && contact.isTargetStore())
					|| (contact.getReqstatus() != null && contact.getReqstatus().equals("2"))) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.statusText.setText(R.string.status_contacted);
			} else if (contact.isReq()
					|| (contact.getReqstatus() != null && contact.getReqstatus().equals("1"))) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.statusText.setText(R.string.status_request_sended);
			} else if (contact.isRequesting()) {
				holder.statusText.setVisibility(View.INVISIBLE);
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.VISIBLE);
			} else {
				holder.statusText.setVisibility(View.GONE);
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
				// The add button's enabled state follows mEnable, and only in this branch.
				holder.btnAdd.setEnabled(mEnable);
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String reqstatus = data.getStringExtra("reqstatus");

			// Only the result of the detail screen started with code 0 and returning OK is
			// applied, and a status of "0" is ignored. A missing extra is null, which passes this
			// check and clears the bean's status.
			if (requestCode == 0 && resultCode == Activity.RESULT_OK && clickedContact != null
					&& !"0".equals(reqstatus)) {
				clickedContact.setReqstatus(reqstatus);
				mAdapter.refreshDataSet(list);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
