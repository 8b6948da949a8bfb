/*
 * Base screen for finding contacts: it gets a device location, hands it to the subclass to fetch
 * contacts, and shows them in a paged list. startLocate checks the network and the location
 * permission, then listens to the enabled Android location providers and reports the first fix
 * through onlocationSucceeded. The subclass loads pages and passes them back through
 * notifyLoadCompleted, which detects further pages from one extra item and shows or removes the
 * load-more footer. An upward drag with the footer at the bottom of the screen triggers
 * loadNextPage. Tapping a row opens a detail screen, whose result updates that row; the add button
 * sends a card-swap request and shows an in-flight state until the reply arrives.
 */
package com.pellezo.card.activity.own;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pellezo.card.BaseCompletedInfoActivity;
import com.pellezo.card.ContactDetailActivity;
import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.CountDownTimer;
import com.pellezo.card.widget.WebImageView;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.locate.RenRenLocation;
import com.meltavex.mobile.rmsdk.locate.RenRenLocationManager;
import com.meltavex.mobile.rmsdk.locate.listener.RenRenLocationListener;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply the layout, the first fetch and later page fetches, and react to location
 * success or failure. onCreate calls setContentView before it looks up the list, so the layout
 * must be set there.
 */
public abstract class BaseFindContactActivity extends BaseCompletedInfoActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so it holds the runtime class name of the most recently created instance, and all
	 * instances read that value.
	 */
	private static String className;

	/**
	 * Used both as the accuracy a fix must beat to be accepted early and as the penalty
	 * startLocate adds to the previous fix.
	 */
	private static final int AVAILABLE_ACCURACY = 100;// 定位精度
	/**
	 * A full page is expected to come back with one extra item; notifyLoadCompleted treats 21
	 * items as "more pages exist" and drops the extra one.
	 */
	public static final int COUNT_PER_PAGE = 20;
	/**
	 * Number of successful locator callbacks after which the timer accepts the best fix regardless
	 * of its accuracy.
	 */
	private static final int MAX_LOCATE_TIME = 3;

	ListView mListView;
	RelativeLayout mLoadMoreView;
	TextView mLoadMoreText;
	MyAdapter mAdapter;
	/**
	 * Contact of the last tapped row, kept so onActivityResult can update it when the detail
	 * screen returns.
	 */
	ResponseContactBean mContact;
	/**
	 * True while a page load is pending; it is set before the delayed loadNextPage and cleared
	 * only in notifyLoadCompleted.
	 */
	boolean mLoading;
	int mVisibleLastIndex;
	String mUserId;
	/**
	 * Pages loaded so far: 0 before any load, 1 after a refresh, and one more for each appended
	 * page; loadNextPage passes it to onLoadMore.
	 */
	int mCurrentPage;
	/**
	 * Best fix from the locator listener, meaning the one with the lowest accuracy value seen.
	 */
	RenRenLocation mLocation;
	boolean mHasMore;

	/**
	 * Set when the locator reports error codes -1 to -4 while the internet is reachable; cleared
	 * on the next success.
	 */
	boolean isLocateServerError;

	float downY;
	/**
	 * Vertical distance from the press point; a negative value means the finger moved up.
	 */
	float mMoveLen;

	View mLoadingProgress;

	/**
	 * Compared with the footer's bottom edge to tell when the footer sits at the bottom of the
	 * screen.
	 */
	private int screenHeight;

	/**
	 * Local card looked up by the last add request, for the same user and target.
	 */
	Card mCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// Falls back to "0" when no user id is stored.
		mUserId = PreferenceWrapper.get("userID", "0");
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mListView = getListView();
		mLoadMoreView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.footer_load_more, null);
		mLoadMoreText = (TextView) mLoadMoreView.findViewById(R.id.load_more);
		mLoadingProgress = mLoadMoreView.findViewById(R.id.loading);
		// Added as not selectable, so taps on the footer never reach onItemClick;
		// notifyLoadCompleted removes it and adds it back as pages end or resume.
		mListView.addFooterView(mLoadMoreView, null, false);
		mListView.setOnScrollListener(this);
		// Starts empty; rows arrive through notifyLoadCompleted.
		mAdapter = new MyAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mLocate = RenRenLocationManager
				.getInstance(getApplicationContext());
		mCurrentPage = 0;
		className = getClass().getName();
		// Runs after the list, footer and adapter exist, so subclasses can use them here.
		afterCreate(savedInstanceState);

		// Permission prompt shown by initLocalLocation; only a click reported as position 2 opens
		// the app's system settings page.
		mRemindAlerDialog = new RemindAlertDialog(this, new String[] {"否","开启"},
				"提示", "是否需要开启位置权限",
				new RemindAlertDialog.OnClickListener() {
					@Override
					public void onRemindItemClick(int position, int type) {
						if (position == 2) {
							SystemUtil.startAppDetailSettingActivity(BaseFindContactActivity.this);
						}
					}
		});
	}

	public abstract void setContentView();

	public abstract void afterCreate(Bundle pSavedInstanceState);

	public abstract void onStartLocate();

	public abstract void onLoadMore(int page);

	public abstract void onlocationSucceeded(RenRenLocation location);

	public abstract void onLocatedFailed();

	protected abstract void onNetWorkInvalid();

	public abstract void onContactAddClick(
			ResponseContactBean pResponseContactBean);

	/**
	 * Only sets the adapter flag without notifying it, so the change shows on the next redraw of
	 * the rows.
	 */
	public void showDistance(boolean pShow){
		if(mAdapter!=null){
			mAdapter.showDistance(pShow);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the Android provider listeners so updates stop while the screen is not in the
		// foreground.
		stopLocalLocation();
	}

	/**
	 * Without internet it only calls onNetWorkInvalid. Otherwise it shows dialog 100, which the
	 * failure paths dismiss with removeDialog(100), and starts provider listening; any exception
	 * is printed and swallowed.
	 */
	public void startLocate() {
		if (Tool.hasInternet(getApplicationContext())) {
			DebugLog.logd("lbs", "start locate");
			if (mLocation != null) {
				// Worsens the old fix so a new one can replace it: an accuracy of 40 becomes 140,
				// so any new fix below 140 wins, and the timer's below-100 test no longer passes
				// on the old value.
				mLocation.accuracy += AVAILABLE_ACCURACY;
			}
			// The success count starts over for each locate attempt.
			mLocateSuccessTime = 0;
			try {
				showDialog(100);
				initLocalLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onNetWorkInvalid();
		}
	}

	/**
	 * 停止定位。
	 */
	public void stopLocate() {
		// Stops the continuous locator and the fallback timer together.
		mLocate.stopLocateContinues(mListener);
		mGetLocTimer.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pPosition,
			long id) {
		// Because the footer is not selectable, the position here always falls on a contact row.
		ResponseContactBean pContact = (ResponseContactBean) parent.getAdapter()
				.getItem(pPosition);
		mContact = pContact;

		Bundle bundle = new Bundle();
		Button btnAdd = (Button) view.findViewById(R.id.btn_add_to_contact);
		TextView statusText = (TextView) view.findViewById(R.id.status);
		switch (pContact.getType()) {
		case MyAdapter.TYPE_ALREADY_CONTACTED:
			// Looks up the stored card that the current user holds for this contact.
			Card pCard = Cards.queryCardByTargetId(BaseFindContactActivity.this, mUserId, pContact.getUid());
			// Opens the card view only for a stored, undeleted card with an id; otherwise the row
			// falls back to the "add" state and the contact detail screen opens instead.
			if(pCard != null && "true".equals(pCard.store) &&
					!TextUtils.isEmpty(pCard.cardID) && !pCard.isDeleted()){
				Intent intent = new Intent(BaseFindContactActivity.this, CardDetailActivity.class);
				intent.putExtra("cardId", pCard.cardID);
				intent.putExtra("userId", mUserId);
				intent.putExtra("targetId", pContact.getUid());
				intent.putExtra("fcount",pCard.collected);
				intent.putExtra("actType","1");
				startActivityForResult(intent, 0);
			}
			else{
				// mContact and pContact are the same object here, and the button and status views
				// are switched directly so the row changes at once.
				mContact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
				pContact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
				statusText.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
				Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
				setBundleParam(bundle, pContact);
				bundle.putString("targetId", pContact.getUid());
				bundle.putString("reqStatus","0");

				bundle.putInt("isHide",
						PreferenceWrapper.get(mUserId, "ishide", -1));
				bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
				bundle.putBoolean("ENTER_FROM_NEARBYACTIVITY", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
			setBundleParam(bundle, pContact);

			// These keys overwrite the values set by setBundleParam, and "pos" is put here
			// whatever the class name.
			bundle.putString("name", pContact.getName());
			bundle.putString("cmp", pContact.getCompany());
			bundle.putString("pos", pContact.getTitle());

			bundle.putString("targetId", pContact.getUid());
			// Only a sent request maps to "1"; the add and sending states both map to "0".
			bundle.putString("reqStatus", pContact.getType()==MyAdapter.TYPE_REQUEST_SENDED ? "1" : "0");

			bundle.putInt("isHide",
					PreferenceWrapper.get(mUserId, "ishide", -1));

			bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
			 bundle.putBoolean("ENTER_FROM_NEARBYACTIVITY", true);

			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both detail screens are started with request code 0, so both results arrive in this
		// branch.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK && data != null && mContact != null) {
					// Maps "1", "2" and "0" to sent, contacted and add; any other value or a
					// missing extra leaves the type as it was.
					String mReqstatus = data.getStringExtra("reqstatus");
					if (mReqstatus != null) {
						if (mReqstatus.equals("1")) {
							mContact.setType(MyAdapter.TYPE_REQUEST_SENDED);
						} else if(mReqstatus.equals("2")){
							mContact.setType(MyAdapter.TYPE_ALREADY_CONTACTED);
						} else if(mReqstatus.equals("0")){
							mContact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
						}
					}
					// A non-empty picture or name returned by the detail screen replaces the one
					// shown in the row.
					String url= data.getStringExtra("pic");
					String name=data.getStringExtra("name");
					if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(name)) {
						if (!TextUtils.isEmpty(url) && mContact!=null) {
							mContact.setImg(url);
						}
						if(!TextUtils.isEmpty(name) && mContact!=null){
							mContact.setName(name);
						}
					}
			
					// Redraws the list so the tapped row shows its new state, picture and name.
					mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the keys shared by both detail launches; the title is added only when the runtime
	 * class name contains "ShakeActivity".
	 */
	private void setBundleParam(Bundle bundle,
			ResponseContactBean responseContactBean) {
		bundle.putString("userId", mUserId);
		bundle.putString("name", responseContactBean.getName());
		bundle.putString("cmp", responseContactBean.getCompany());
		bundle.putString("picpath", responseContactBean.getImg());
		bundle.putBoolean("transValue", true);
		if(className.contains("ShakeActivity")){
			bundle.putString("pos", responseContactBean.getTitle());
		}
	}

	/**
	 * Holds the contacts and drops any uid it has already added. Rows show an add button, a
	 * progress bar or a status text according to the contact's type.
	 */
	static class MyAdapter extends BaseAdapter implements
			View.OnClickListener {

		public static final int TYPE_ADD_TO_CONTACT = 1;
		public static final int TYPE_REQUEST_SENDED = 2;
		public static final int TYPE_ALREADY_CONTACTED = 3;
		/**
		 * Set while a swap request is in flight; getView shows only the progress bar for it.
		 */
		public static final int TYPE_REQUEST_SENDING = 6;

		LayoutInflater mInflater;
		final List<ResponseContactBean> itemList;
		/**
		 * Uids already in itemList, used to drop duplicates across pages and within a page.
		 */
		final HashSet<String> mLoadedUserIdSet;
		/**
		 * A weak reference, so the adapter does not keep the activity alive; get() returns null
		 * once it has been collected.
		 */
		private WeakReference<BaseFindContactActivity> mActivity;
		
		boolean showDistance;

		/**
		 * Appends only unseen uids: if page 2 repeats a uid from page 1, that entry is skipped. It
		 * notifies even when the list is null.
		 */
		public void addItems(List<ResponseContactBean> pList) {
			if (pList != null) {
				for (ResponseContactBean u : pList) {
					if (!mLoadedUserIdSet.contains(u.getUid())) {
						mLoadedUserIdSet.add(u.getUid());
						itemList.add(u);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Empties both the list and the uid set, then refills them with duplicates removed; with a
		 * null list the data is cleared but no notification is sent.
		 */
		public void refreshItems(List<ResponseContactBean> pList) {
			itemList.clear();
			mLoadedUserIdSet.clear();
			if (pList != null) {
				for (ResponseContactBean u : pList) {
					if (!mLoadedUserIdSet.contains(u.getUid())) {
						mLoadedUserIdSet.add(u.getUid());
						itemList.add(u);
					}
				}
				notifyDataSetChanged();
			}
		}
		
		public void showDistance(boolean pShow){
			this.showDistance = pShow;
		}

		public MyAdapter(BaseFindContactActivity pActivity,
				List<ResponseContactBean> pList) {
			mActivity = new WeakReference<BaseFindContactActivity>(pActivity);
			mInflater = LayoutInflater.from(pActivity);
			// A given list becomes the backing list directly and is changed by addItems and
			// refreshItems.
			itemList = pList == null ? new ArrayList<ResponseContactBean>()
					: pList;
			mLoadedUserIdSet = new HashSet<String>();
			showDistance = true;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_to_contact:
				// If the user's own card is incomplete, a dialog is shown and no request starts.
				if(!Tool.isMycardComplete()){
					Common.createGotoCompileDialog(mActivity.get());
					return;
				}
				// The tag is set in getView on every bind, so it is the contact of the row whose
				// button was pressed.
				ResponseContactBean pContact = (ResponseContactBean) v.getTag();
				if (mActivity.get() != null) {
					mActivity.get().onContactAddClick(pContact);
				}
				break;
			}
		}

				@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResponseContactBean contact = (ResponseContactBean) getItem(position);
			ViewHolder holder;
			// A view is inflated only when none is recycled; its child views are cached in a
			// ViewHolder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_lbs_contact, null);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.status);
				holder.avatar = (WebImageView) convertView
						.findViewById(R.id.avatar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.nameView.getPaint().setFakeBoldText(true);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.companyView = (TextView) convertView
						.findViewById(R.id.company);
				holder.distanceView = (TextView) convertView
						.findViewById(R.id.distance);
				holder.btnAdd = (Button) convertView
						.findViewById(R.id.btn_add_to_contact);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.progressbar);
				// Set once per inflated view; the adapter tells rows apart by the button's tag,
				// not by the listener.
				holder.btnAdd.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebound on every call because a recycled view may have shown another contact.
			holder.btnAdd.setTag(contact);

			switch (contact.getType()) {
			case TYPE_ADD_TO_CONTACT:
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.GONE);
				break;
			case TYPE_REQUEST_SENDED:
				holder.btnAdd.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(R.string.status_request_sended);
				break;
			case TYPE_ALREADY_CONTACTED:
				holder.statusText.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
				holder.statusText.setText(R.string.status_contacted);
				break;
			case TYPE_REQUEST_SENDING:
				holder.progress.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.btnAdd.setVisibility(View.GONE);
				break;
			}

			holder.nameView.setText(contact.getName());
			holder.avatar.loadImage(contact.getImg(),ImageLoadConfigFactory.AVATAR);
			// Title and company are shown through CardTool.extractData rather than raw.
			String pos = CardTool.extractData(contact.getTitle());
			String cmp = CardTool.extractData(contact.getCompany());
			holder.titleView.setText(pos);
			holder.companyView.setText(cmp);
			// The distance text comes from the contact; the flag only hides or shows it.
			if(showDistance){
				holder.distanceView.setVisibility(View.VISIBLE);
				holder.distanceView.setText(contact.getDistance());
			}else{
				holder.distanceView.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		/**
		 * 距离按100米向上取整
		 */
		private static final int getMostNearDistance(String metersStr){
			double meter = Double.valueOf(metersStr);
			return (int) Math.floor((meter+100)/100) * 100;
			
		}

		public static class ViewHolder {
			public WebImageView avatar;
			public TextView nameView;
			private TextView titleView;
			public TextView companyView;
			public TextView distanceView;
			public Button btnAdd;
			public TextView statusText;
			public ProgressBar progress;
		}

	}

	/**
	 * With 21 items, mHasMore becomes true and the list is cut to 20; with 20 or fewer it is
	 * false. A refresh sets the page count to 1 and an append adds one to it.
	 */
	public void notifyLoadCompleted(List<ResponseContactBean> pList,
			boolean pClearOld) {
		if (pList != null && pList.size() == COUNT_PER_PAGE + 1) {
			mHasMore = true;
			pList = pList.subList(0, pList.size() - 1);
		} else {
			mHasMore = false;
		}

		if (pClearOld) {
			mAdapter.refreshItems(pList);
			mCurrentPage = 1;
		} else {
			mAdapter.addItems(pList);
			mCurrentPage++;
		}

		if (mHasMore) {
			// Puts the footer back if an earlier last page removed it.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mLoadMoreView, null, false);
			}
			mLoadMoreView.setVisibility(View.VISIBLE);
			mLoadMoreText.setVisibility(View.VISIBLE);
			mLoadingProgress.setVisibility(View.GONE);
		} else {
			mLoadMoreView.setVisibility(View.GONE);
			// With no more pages the footer is removed, so the drag check in dispatchTouchEvent
			// cannot start another load.
			mListView.removeFooterView(mLoadMoreView);
		}
		// Clears the flag set by the touch handler so the next page can be requested.
		mLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			DebugLog.logd("onScrollStateChanged", "SCROLL_STATE_IDLE:");
		}
	}

	/**
	 * Swaps the footer text for a spinner, then asks for the page numbered by the current page
	 * count, which is 2 after a refresh plus one append.
	 */
	protected void loadNextPage() {
		mLoadMoreText.setVisibility(View.GONE);
		mLoadingProgress.setVisibility(View.VISIBLE);
		onLoadMore(mCurrentPage);
		mLoading = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, leaving out header rows.
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1
				- mListView.getHeaderViewsCount();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide-out animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows the row as sending right away, then sends the swap request. A sent state is saved on
	 * the local card when the card has an id, otherwise under the preference key
	 * "<userId>_req_<uid>".
	 */
	public void handleContactAddAction(final ResponseContactBean contact) {
		contact.setType(MyAdapter.TYPE_REQUEST_SENDING);
		mAdapter.notifyDataSetChanged();

		String refer = Refer.REFER_NEARBY;
		if(className.contains("ShakeActivity")){
			refer = Refer.REFER_NEARBY;
		}
		
		// Both values are quoted with sqlEscapeString before they go into the selection.
		final Card card = mCard = Cards.queryCard(getApplicationContext(),
				"userid="
						+ DatabaseUtils.sqlEscapeString(PreferenceWrapper.get("userID", "0")) + " AND "
						+ "targetId=" + DatabaseUtils.sqlEscapeString(String.valueOf(contact.getUid())));
		HttpServiceHelper.doSwapCard(getApplicationContext(),
				PreferenceWrapper.get("userID", "0"), contact.getUid(),String.valueOf(-1),true,true,refer,contact.getMeters(),null,
				new HttpRequestCallBack(getApplicationContext(), false,
						false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						ToastUtil.showMessage(getApplicationContext(), getString(R.string.toast_request_sent));
						contact.setType(MyAdapter.TYPE_REQUEST_SENDED);
						mAdapter.notifyDataSetChanged();
						// On success the card's request status is saved as "1" when the local card
						// has an id; otherwise the preference key records it.
						if(!TextUtils.isEmpty(card.cardID))
						{
							card.setReqStatus("1");
							Cards.updateCardReqStatus(getApplicationContext(), card);
						}
						else{
							PreferenceWrapper.put(mUserId+"_req_"+contact.getUid(), "1");
							PreferenceWrapper.commit();
						}
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						super.onFailureReceive(resultData);
						// Status "121" is handled like success, and the row stays in the sent
						// state; every other failure reverts it to add.
						if(resultData.getStatus().equals("121")){
							contact.setType(MyAdapter.TYPE_REQUEST_SENDED);
							mAdapter.notifyDataSetChanged();	
							// Unlike the success path, this branch also requires the card to be
							// stored before it writes to the database.
							if(!TextUtils.isEmpty(card.cardID) && "true".equals(card.store))
							{
								card.setReqStatus("1");
								Cards.updateCardReqStatus(getApplicationContext(), card);
							}
							else{
								PreferenceWrapper.put(mUserId+"_req_"+contact.getUid(), "1");
								PreferenceWrapper.commit();
							}
						}
						else {
							contact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
							mAdapter.notifyDataSetChanged();

							// The stored request status is reset to "0" only for a stored card
							// with an id; the preference key is left unchanged.
							if(!TextUtils.isEmpty(card.cardID) && "true".equals(card.store))
							{
								card.setReqStatus("0");
								Cards.updateCardReqStatus(getApplicationContext(), card);
							}
						}
						// The failure toast shows for every failure, including status "121".
						ToastUtil.showImageToast(
								BaseFindContactActivity.this,
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					@Override
					public void onNetWorkInvalid() {
						// Network and IO errors only revert the row; no stored status changes.
						contact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
						mAdapter.notifyDataSetChanged();
						ToastUtil.showImageToast(
								BaseFindContactActivity.this,
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					@Override
					public void onIoError(Exception e) {
						contact.setType(MyAdapter.TYPE_ADD_TO_CONTACT);
						mAdapter.notifyDataSetChanged();
						ToastUtil.showImageToast(
								BaseFindContactActivity.this,
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}
				});
	}

	/**
	 * Watches drags for a load-more gesture and always passes the event on to super, so the list
	 * still scrolls normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			mMoveLen = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen = y - downY;
			// Only considered while the "load more" text is visible, meaning more pages exist and
			// no load is showing.
			if (mListView != null && mLoadMoreView != null && mLoadMoreText.getVisibility() == View.VISIBLE) {
				int[] loc = new int[2];
				mLoadMoreView.getLocationOnScreen(loc);
				int locY = loc[1] + mLoadMoreView.getHeight();
				// Exact match: with a 1920 px screen, a footer at y 1820 that is 100 px high ends
				// at 1920 and qualifies; one pixel off does not.
				if (screenHeight == locY) {
					if(!mLoading &&  mMoveLen<0) {
						// mLoading is set here so that later move events do not queue another
						// load before loadNextPage runs after this 300 ms delay.
						mLoading = true;
						mListView.postDelayed(new Runnable(){
							@Override
							public void run() {
								loadNextPage();
							}
						}, 300);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Baidu client, created only in initLocation; its listener stops it after the first result.
	 */
	private LocationClient mLocationClient = null;

	// 自定义的百度定位监听
	private BDLocationListener mBDListener = new MyLocationListener();

	Activity activity = this;

	/**
	 * Number of locator successes since the last startLocate.
	 */
	int mLocateSuccessTime = 0;

	/**
	 * Runs for 30 s with 1 s ticks. A tick accepts the best fix once its accuracy is below 100,
	 * after 3 successes, or on a 2G network. When time runs out it reports failure if there is no
	 * fix, otherwise the best fix, and stops the locator.
	 */
	CountDownTimer mGetLocTimer = new CountDownTimer(30000L,
			1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
			if (mLocation != null) {
				if (mLocation.accuracy < AVAILABLE_ACCURACY
						|| mLocateSuccessTime >= MAX_LOCATE_TIME || Common.is2GNetwork()) {
					cancel();
					onlocationSucceeded(mLocation);
					mLocate.stopLocateContinues(mListener);
					DebugLog.logd("lbs", "stop locate");
				}
			}
		}

		@Override
		public void onFinish() {
			if (mLocation == null) {
				onLocatedFailed();
			} else {
				onlocationSucceeded(mLocation);
			}
			mLocate.stopLocateContinues(mListener);
			DebugLog.logd("lbs", "stop locate");
		}
	};

	private RenRenLocationManager mLocate;

	/**
	 * Keeps the fix with the lowest accuracy value: fixes of 80 then 120 keep 80.
	 */
	private RenRenLocationListener mListener = new RenRenLocationListener() {
		@Override
		public void onLocatedFailed(RRException e) {
			e.printStackTrace();
			// Only codes -1 to -4 with internet present set the flag; every other code is just
			// printed.
			switch (e.getErrorCode()) {
			case -4:
			case -3:
			case -2:
			case -1:
				if (Tool.hasInternet(BaseFindContactActivity.this)) {
					isLocateServerError = true;
				}
				break;
			}
		}

		@Override
		public void onLocationSucceeded(RenRenLocation pLocation) {
			if (mLocation == null || pLocation.accuracy < mLocation.accuracy) {
				mLocation = pLocation;
			}

			mLocateSuccessTime++;
			DebugLog.logd("locate " + mLocateSuccessTime + ":("
					+ mLocation.longitude + "," + mLocation.latitude
					+ ") ac:" + mLocation.accuracy);

			isLocateServerError = false;
		}
	};

	/**
	 * The first callback stops the client. A null result reports failure; otherwise only longitude
	 * and latitude are copied, so accuracy keeps its default.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.stop();

			if (location == null) {
				onLocatedFailed();
				removeDialog(100);
				return;
			}
			removeDialog(100);
			final RenRenLocation renRenLocation = new RenRenLocation();
			renRenLocation.longitude = location.getLongitude();
			renRenLocation.latitude = location.getLatitude();
			onlocationSucceeded(renRenLocation);
		}
	}

		/**
		 * High-accuracy mode with GPS, 3000 ms scan span, bd09ll coordinates and address lookup.
		 * Since the listener stops the client on its first result, only one fix is reported.
		 */
		private void initLocation() {
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mLocationClient.registerLocationListener(mBDListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setOpenGps(true);// 打开gps
			option.setIgnoreKillProcess(false);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		
		private RemindAlertDialog mRemindAlerDialog;

		/** 位置权限检查 */
		private boolean isOpen(){
			// Only MODE_ALLOWED counts as granted.
			int opt = PermissionsChecker.checkOp(this, 1);
			return opt == AppOpsManager.MODE_ALLOWED;
		}

		/**
		 * With no permission it dismisses dialog 100, reports failure and shows the settings
		 * prompt. With GPS off it reports failure and stops; otherwise it listens to each enabled
		 * provider.
		 */
		private void initLocalLocation() {
			if(!isOpen()){
				removeDialog(100);
				onLocatedFailed();
				mRemindAlerDialog.show();
				return;
			}
			if (SystemUtil.isGPSOpen()) {
				// Drops any earlier listeners first so a repeated start does not register twice.
				stopLocalLocation();
				mLm = (LocationManager) getSystemService(LOCATION_SERVICE);
				mGpsListener = new LocalLocationListener();
				mNetListener = new LocalLocationListener();
				if (mLm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// Zero minimum time and distance, so each update is delivered.
					mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,mGpsListener);
					SystemUtil.printlnInfo("GPS_PROVIDER开启");
				}
				if (mLm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetListener);
					SystemUtil.printlnInfo("NETWORK_PROVIDER开启");
				}
			} else {
				onLocatedFailed();
				stopLocalLocation();
				removeDialog(100);
			}
		}
		
		private LocationManager mLm;
		
		/**
		 * Does nothing once mLm is null, so repeated calls are harmless.
		 */
		private void stopLocalLocation() {
			if(mLm != null) {
				mLm.removeUpdates(mGpsListener);
				mLm.removeUpdates(mNetListener);
				mLm = null;
				mGpsListener = null;
				mNetListener = null;
			}
		}
		
		private LocalLocationListener mGpsListener;
		private LocalLocationListener mNetListener;
		
		/**
		 * One instance per provider; the first non-null fix from either one is reported and stops
		 * both, so the faster provider wins and accuracy is not carried over.
		 */
		class LocalLocationListener implements LocationListener {
			@Override
			public void onLocationChanged(Location location) {
				if(location != null) {
					RenRenLocation renren = new RenRenLocation();
					renren.longitude = location.getLongitude();
					renren.latitude = location.getLatitude();
					SystemUtil.printlnInfo(location.getLongitude() + "经纬" + location.getLatitude());
					onlocationSucceeded(renren);
					stopLocalLocation();
				}
			}
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle bundle) {
				SystemUtil.printlnInfo("onStatusChanged:" + provider);
			}
			@Override
			public void onProviderEnabled(String provider) {
				SystemUtil.printlnInfo("onProviderEnabled:" + provider);
			}
			@Override
			public void onProviderDisabled(String provider) {
				SystemUtil.printlnInfo("onProviderDisabled:" + provider);
			}
		}

}
