/*
 * Lists address-book contacts that can become cards, lets the user pick them, and writes the
 * picked ones into the local card tables. onCreate checks read-contacts permission. If contacts
 * are already marked uploaded, it reads the cached table at once through LoadTask; otherwise
 * startSearch runs a MatchService upload whose read-finished callback marks the upload and then
 * loads. LoadTask queries and de-duplicates the cached contacts off the UI thread and hands them
 * to onLoadCompleted for a first load or to onUpdateCompleted after a match-finished event.
 * mCheckedSet is the selection shared by the adapter, the check-all header and handleImportAction,
 * whose worker thread reports back through MyHandler.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.contact.DeDuplicateUtil;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.RequestHandler;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MatchService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ContactAddImportCardActivity extends BaseListActivity implements AdapterView.OnItemClickListener, 
View.OnClickListener, MatchService.MatchListener, TryGetTouristUserId.TouristLoginListener,
RemindAlertDialog.OnClickListener, RemindAlertDialog.OnKeyListener {
	
	/**
	 * Message codes for MyHandler: 121 carries importSuccess in the data bundle and the inserted
	 * row count in arg1, 122 carries an error text under "msg", and 123 shows the slow-network
	 * toast.
	 */
	private static final int MSG_WHAT_IMPORT_SUCCESS = 121;
	private static final int MSG_WHAT_IMPORT_FAILURE = 122;
	private static final int MSG_WHAT_IMPORT_ERROR = 123;
	
	private static final String FROM_MAIN = "from_main";
	//from main's import button
	public static void startFromMainImport(Activity context) {
		// Sets the FROM_MAIN flag, which LoadTask reads after the first load to decide whether to
		// also query MatchService for updates.
		Intent intent = new Intent(context, ContactAddImportCardActivity.class);
		intent.putExtra(FROM_MAIN, true);
		context.startActivity(intent);
	}
	
	View mEmptyView;
	TextView mTipTextView;
	Button goAndSeeBtn;
	
	LinearLayout mHeaderCheckAll;
	LinearLayout mHeaderTip;
	MyAdapter mAdapter;
	CheckBox mBtnCheckAll;
	Button mBtnImport;
	ProgressDialog mLoadingDialog;
	String mUserId;
	List<CachedContact> mContactList;
	/**
	 * 已经选择的名片
	 */
	HashSet<CachedContact> mCheckedSet;
	/**
	 * Set to true when an import thread starts; while it is true, further import taps only show a
	 * waiting message.
	 */
	private boolean mIsLoad = false;
	
	TryGetTouristUserId userIdGetter;
	Handler mHandler;
	MatchService.ContactsCallback mCallBack;
	MatchService.ContactsCallback mUploadCallBack;
	LoadTask mLoadTask;
	Toast tipToast;
	TextView toastText;
	RequestHandler mImportHandler;
	RemindAlertDialog mRemindAlertDialog;
	
	/**
	 * 通讯录中匹配到的名片用户姓名
	 */
	List<String> cardUserNames;
	/**
	 * A broadcast with the match-finished action runs the same update load as the MatchListener
	 * callback onMatchFinished.
	 */
	BroadcastReceiver mBarodBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.pellezo.card.matchfinised".equals(intent.getAction())) {
				onMatchFinished();
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any loading starts, so a match broadcast that arrives during the load
		// still triggers the update; onDestroy unregisters it.
		registerReceiver(mBarodBroadcastReceiver, new IntentFilter("com.pellezo.card.matchfinised"));
		mHandler = new MyHandler();
		setContentView(R.layout.improt_from_contacts);
		mUserId = PreferenceWrapper.get("userID", "0");
		mEmptyView = findViewById(R.id.empty_view);
		mTipTextView = (TextView) findViewById(R.id.tip_text);
		goAndSeeBtn = (Button) findViewById(R.id.go_and_see_btn);
		mHeaderTip = (LinearLayout) getLayoutInflater().inflate(R.layout.import_header_tip, null);
		mHeaderCheckAll = (LinearLayout) getLayoutInflater().inflate(R.layout.import_header_checkall, null);
		mHeaderCheckAll.setOnClickListener(this);
		mBtnCheckAll = (CheckBox) mHeaderCheckAll.findViewById(R.id.btn_checkall);
		mBtnImport = (Button) findViewById(R.id.btn_import);
		mBtnImport.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mCheckedSet = new HashSet<CachedContact>();
		getListView().setAdapter(null);
		// The tip header is added as not selectable and the check-all header as selectable, so
		// only the second reacts to clicks; contact rows follow both headers.
		getListView().addHeaderView(mHeaderTip, null, false);
		getListView().addHeaderView(mHeaderCheckAll, null, true);
		mAdapter = new MyAdapter();
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		// The dialog stays up until a load finishes, an upload progress callback arrives, login
		// gives up or the permission check fails; the user can also cancel it.
		mLoadingDialog = ProgressDialog.show(ContactAddImportCardActivity.this, null, getString(R.string.searching_importable));
		mLoadingDialog.setCancelable(true);
		//提示空
		getListView().setVisibility(View.GONE);
		// Until a load result arrives, the empty view and tip stand in for the hidden list.
		mEmptyView.setVisibility(View.VISIBLE);
		mTipTextView.setVisibility(View.VISIBLE);
		// When the read contact check fails; it returns before any load,
		// so the list stays hidden behind the empty view.
		if(PermissionsChecker.isCheckReadContact() == false){
			Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
			String[] remindText = new String[] {"取消", "去设置"};
			showRemindBox(remindText, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", -1, -1) ;
			return ;
		}
		// When the flag is set, the cached table is read directly with update false; otherwise the
		// upload runs first and its read-finished callback starts that same load.
		if(PreferenceWrapper.get(UserSharePreferences.getId() , "contact_uploaded", false)) {
			mLoadTask = new LoadTask(ContactAddImportCardActivity.this, mUserId, false);
			mLoadTask.executeOnExecutor();
		} else {
			startSearch();
		}
	}
	
	private void startSearch() {
		/** 用户引导页过来需要再获取一次ID */
		if ("action_from_user_gide".equals(getIntent().getAction()) && userIdGetter != null) {
			// 取消先前的请求
			userIdGetter.cancelCallBack();
			// The tourist login restarts only while "login" is still "0". retry is reset so
			// onLoginFailed gets its three attempts again, and the return defers the upload until
			// onLoginSuccess calls startSearch again.
			if (PreferenceWrapper.get("login", "0").equals("0")) {
				retry = 0;
				userIdGetter.getNetUserId();
				userIdGetter.setTLListener(new TryGetTouristUserId.TouristLoginListener() {
					
					@Override
					public void onLoginSuccess() {
						ContactAddImportCardActivity.this.onLoginSuccess();
					}
					
					@Override
					public void onLoginFinished() {
					}
					
					@Override
					public void onLoginFailed() {
						ContactAddImportCardActivity.this.onLoginFailed();
					}
				});
				return;
			}
		}
		// Cancelling the previous callback leaves a single live upload listener when startSearch
		// runs a second time after a login.
		if (mUploadCallBack != null) {
			mUploadCallBack.cancel();
		}
		mUploadCallBack = new MatchService.ContactsCallback();
		mUploadCallBack.setMatchListener(new MatchService.MatchListener() {
			
			@Override
			public void onUploadProgressChanged(int current, int total, PellezoResponse response) {
				SystemUtil.printlnInfo("onUploadProgressChanged: " + total);
				
			}
			
			@Override
			public void onReadFinished() {
				// The contact_lead flag is reset every time reading finishes, whether or not this
				// is the first upload.
				PreferenceWrapper.put(mUserId, "contact_lead", "0");
				PreferenceWrapper.commit();
				if (!PreferenceWrapper.get(mUserId, "contact_uploaded", false)) {
					// The timer target is the next day with the hour set to 0 and minutes and
					// seconds kept. For example, a read finishing at 15:42:10 schedules 00:42:10
					// the following day. Because contact_uploaded is set here, this happens only
					// once per user id.
					Calendar ca = Calendar.getInstance();
					ca.setTimeInMillis(System.currentTimeMillis());
					ca.add(Calendar.DAY_OF_YEAR, 1);
					ca.set(Calendar.HOUR_OF_DAY, 0);
					//标记联系人已上传
					PreferenceWrapper.put(mUserId, "contact_uploaded", true);
					PreferenceWrapper.commit();
					((JwApplication) getApplication()).setupContactsUpdateTimer(ca.getTimeInMillis());
				}
				// update is false, so the result goes to onLoadCompleted and fills the list for
				// the first time.
				mLoadTask = new LoadTask(ContactAddImportCardActivity.this, mUserId, false);
				mLoadTask.executeOnExecutor();
			}
			
			@Override
			public void onMatchFinished() {
				SystemUtil.printlnInfo("onMatchFinished ");
			}
			
			@Override
			public void onRequestFailed(BaseResponse response) {
				SystemUtil.printlnInfo("onRequestFailed ");
			}
			
			@Override
			public void onNetworkException() {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			}
		});
		// The third argument tells MatchService whether this screen was opened with the user-guide
		// action.
		MatchService.startUpload(getApplicationContext(), 
				mUploadCallBack,"action_from_user_gide".equals(getIntent().getAction()));
	}
	
	protected void showRemindBox(String[] button, String message, String title, int icon, int type){
		// Nothing is shown once the activity is finishing. The single dialog is created lazily and
		// reused, and any exception from show is printed and swallowed.
		if(this.isFinishing() == false){
			if(mRemindAlertDialog == null) {
				mRemindAlertDialog = new RemindAlertDialog(this);
				mRemindAlertDialog.setOnKeyListener(this);
			}
			mRemindAlertDialog.setType(type);
			try{
				mRemindAlertDialog.show(button, title, message, icon, this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected void updateSelectedNumAndBtnState(int selectedNum) {
		// One custom toast is built lazily and reused. It shows the selected count at the top, 40
		// pixels down, and a count of zero cancels it instead.
		if(tipToast == null) {
			tipToast = new Toast(this);
			View view = getLayoutInflater().inflate(R.layout.toast_layout, null);
			toastText = (TextView) view.findViewById(R.id.toast_text);
			tipToast.setView(view);
			tipToast.setGravity(Gravity.TOP, 0, 40);
		}
		if (selectedNum > 0) {
			toastText.setText(getString(R.string.select_num, selectedNum));
			tipToast.show();
		} else {
			tipToast.cancel();
		}
	}
	
	/**
	 * 第一次过来读取数据
	 * @param list
	 */
	private void onLoadCompleted(List<CachedContact> list) {
		mContactList = list;
		// With a non-empty list, every contact starts selected, except under login mode "5", where
		// none does. With an empty list, the tip names the matched card users: one name uses the
		// single form, while three names use the multi form with the first name and the count 3.
		if (!mContactList.isEmpty()) {
			//有可导入的
			getListView().setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mTipTextView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			mBtnImport.setVisibility(View.VISIBLE);
			if(PreferenceWrapper.get("loginMode", "").equals("5")){
				mCheckedSet.clear();
				mBtnCheckAll.setChecked(false);
			} else {
				mCheckedSet.addAll(mContactList);
				mBtnCheckAll.setChecked(true);
			}
		//没有可导入的，提示界面
		} else {
	        getListView().setVisibility(View.GONE);
	        mEmptyView.setVisibility(View.VISIBLE);
	        mTipTextView.setVisibility(View.VISIBLE);
	        mBtnImport.setVisibility(View.GONE);
	        if (cardUserNames != null && cardUserNames.size() > 0) {
	        	String tip;
	        	if (cardUserNames.size() == 1) {
	        		tip = getString(R.string.tip_find_carduser_from_contacts, cardUserNames.get(0));
	        	} else {
	        		tip = getString(R.string.tip_find_carduser_from_contacts_multi, cardUserNames.get(0), cardUserNames.size());
	        	}
	        	mTipTextView.setText(tip);
	        	goAndSeeBtn.setVisibility(View.VISIBLE);
	        	goAndSeeBtn.setOnClickListener(this);
	        }
		}
		updateSelectedNumAndBtnState(mCheckedSet.size());
	}
	
	/**
	 * 数据库操作后的更新
	 * @param list
	 */
	public void onUpdateCompleted(List<CachedContact> list) {
		// 如果得到的数据大于0
		if (list != null && list.size() > 0) {
			getListView().setVisibility(View.VISIBLE);
		} 
		// The rebuilt selection is keyed by context id because the new list holds new objects.
		// Contacts of the new list that were selected before stay selected, and contacts that
		// were not listed before come selected, as on the first load. list must not be null here.
		HashSet<String> checkedIdSet = new HashSet<String>();
		for (CachedContact contact : mCheckedSet) {
			checkedIdSet.add(contact.getContextId());
		}
		HashSet<String> shownIdSet = new HashSet<String>();
		if (mContactList != null) {
			for (CachedContact contact : mContactList) {
				shownIdSet.add(contact.getContextId());
			}
		}
		// Example: shown ids {1,2,3}, selected {1}, new list ids {1,2,4}. Contact 1 stays
		// selected, 2 stays unselected, and 4, which was not listed before, comes selected.
		mCheckedSet.clear();
		for (CachedContact contact : list) {
			// 在集合中存在就选中
			if (checkedIdSet.contains(contact.getContextId()) || !shownIdSet.contains(contact.getContextId())) {
				mCheckedSet.add(contact);
			}
		}
		// The new list is swapped in only when the adapter exists and the list is non-empty;
		// otherwise onLoadCompleted takes over, which for an empty list shows the empty view.
		// Under login mode "5" the rebuilt selection is dropped again.
		if (mAdapter != null && !list.isEmpty()) {
			mContactList = list;
			mBtnCheckAll.setChecked(mCheckedSet.size() == mContactList.size());
			
			if (PreferenceWrapper.get("loginMode", "").equals("5")) {
				mCheckedSet.clear();
				mBtnCheckAll.setChecked(false);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			onLoadCompleted(list);
		}
		updateSelectedNumAndBtnState(mCheckedSet.size());
	}
	
	/**
	 * Created in onCreate on the UI thread, so messages from the import thread are handled there;
	 * the loading dialog is dismissed before any message is acted on.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
			switch (msg.what) {
			case MSG_WHAT_IMPORT_SUCCESS:
				boolean importSuccess = msg.getData().getBoolean("importSuccess");
				onSuccessReceive(importSuccess, msg.arg1);
				break;
			case MSG_WHAT_IMPORT_FAILURE:
				String errMsg = msg.getData().getString("msg");
				ToastUtil.showMessage(getApplicationContext(), errMsg);
				break;
			case MSG_WHAT_IMPORT_ERROR:
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 导入成功后的行为
	 * 
	 * @param importSuccess 是否导入成功
	 * @param importedSize 实际插入数
	 */
	public void onSuccessReceive(boolean importSuccess, int importedSize) {
		// The result text is built from the inserted row count. The activity finishes before the
		// toasts, which use the application context.
		String importSucess = getString(R.string.import_result, importedSize);
		MobclickAgent.onEvent(this, "ImportContactSuccess");
		EventBus.getDefault().post(new MainActivity.MainUpdateEvent(
				MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT));
		// 有网络进行同步
		if (Tool.hasInternet(this)) {
			EventBus.getDefault().post(
					new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_QUERY_UPDATE));
		}
		finish();
		// The long message runs only once per user id, and only on a non-2G network, after a
		// successful import, while add_from_contact_used is unset and the card user names were
		// loaded. Example: 5 rows and two card users give the import_result line plus
		// import_card_success_multi with the first name and 2, which is posted to MainActivity as
		// a dialog event instead of a toast.
		if (!Common.is2GNetwork()
				&& !PreferenceWrapper.get(mUserId, "import_card_successed", false)
                && importSuccess
                && !PreferenceWrapper.get(mUserId, "add_from_contact_used", false)
                && cardUserNames != null) {
			// With no matched card users, this branch shows the plain result as a toast and posts
			// no dialog event.
			if (cardUserNames.size() == 0) {
				ToastUtil.showMessage(getApplicationContext(), importSucess);
			} else {
				String importCardSucess;
				if (cardUserNames.size() == 1) {
					importCardSucess = importSucess + "\n" + getString(R.string.import_card_success,
							cardUserNames.get(0));
				} else {
					importCardSucess = importSucess + "\n" + getString(R.string.import_card_success_multi,
							cardUserNames.get(0), cardUserNames.size());
				}
				importSucess = importCardSucess;
			}
			if (cardUserNames.size() > 0) {
				EventBus.getDefault().post(new MainActivity.MainUpdateEvent(
						MainActivity.MainUpdateEvent.ACTION_SHOW_IMPORT_CARD_SUCCESS_DIALOG,
						importSucess, cardUserNames.size()));
			}
			PreferenceWrapper.put(mUserId, 
					"import_card_successed", true);
			PreferenceWrapper.commit();
		} else if (!importSuccess) {
			ToastUtil.showMessage(getApplicationContext(), getString(R.string.empty_imported));
		} else {
			ToastUtil.showMessage(getApplicationContext(), importSucess);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows carry no ViewHolder tag and are skipped. For a contact row, the checkbox's
		// displayed state decides whether its contact is removed from mCheckedSet or added to it.
		Object obj = view.getTag();
		if (obj != null) {
			ViewHolder holder = (ViewHolder) obj;
			if (holder.checkBox.isChecked()) {
				mCheckedSet.remove(holder.contact);
			} else {
				mCheckedSet.add(holder.contact);
			}
			mAdapter.notifyDataSetChanged();//已点击的选项会打勾
			// The check-all box is ticked only when the selection covers the whole list, for
			// example 4 selected out of 4.
			mBtnCheckAll.setChecked(mCheckedSet.size() == mContactList.size());
			updateSelectedNumAndBtnState(mCheckedSet.size());
		}
	}
	
	/**
	 * Holds a row's views and the contact bound to it, so onItemClick can recover the contact from
	 * the clicked view.
	 */
	static class ViewHolder {
		public TextView nameView;
		public TextView companyView;
		public CheckBox checkBox;
		public RelativeLayout contentView;
		public CachedContact contact;
	}
	
	public class MyAdapter extends BaseAdapter {
		public static final int TYPE_TIP_TEXT = 0;
		public static final int TYPE_CHECK_ALL = 1;
		public static final int TYPE_DATA = 2;
		public static final int TYPE_COUNT = 3;
		
		LayoutInflater mInflater;
		
		public MyAdapter() {
			this.mInflater = LayoutInflater.from(ContactAddImportCardActivity.this.getApplicationContext());
		}
		
		@Override
		public int getCount() {
			// Reports no rows until a load has set mContactList.
			return mContactList != null ? mContactList.size() : 0;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}
		
		@Override
		public int getItemViewType(int position) {
			int type;
			// Position 0 maps to TYPE_TIP_TEXT, 1 to TYPE_CHECK_ALL and any other position to
			// TYPE_DATA, out of the TYPE_COUNT kinds that getViewTypeCount reports.
			switch (position) {
			case 0:
				type = TYPE_TIP_TEXT;
				break;
			case 1:
				type = TYPE_CHECK_ALL;
				break;
			default:
				type = TYPE_DATA;
				break;
			}
			return type;
		}
		
		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final CachedContact contact = (CachedContact) getItem(position);
			ViewHolder holder;
			// A new row inflates the item layout and stores its holder in the tag; a recycled row
			// reuses that holder.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.import_card_item, null);
				holder.contentView = (RelativeLayout) view.findViewById(R.id.content);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.companyView = (TextView) view.findViewById(R.id.position);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox); 
				view.setTag(holder);
            } else {
            	holder = (ViewHolder) view.getTag();
            }
			holder.contact = contact;
			holder.nameView.setText(contact.getName());
			String jobTitle = CardTool.extractData(contact.getTitle());
			String company = CardTool.extractData(contact.getCompany());
			// Title and company are each passed through CardTool.extractData and then joined with
			// " | ".
			holder.companyView.setText(StringUtils.concatWith(" | ", jobTitle, company));
			// A fresh no-op listener replaces any earlier one before setChecked, so restoring the
			// box from mCheckedSet triggers no other handler.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			holder.checkBox.setChecked(mCheckedSet.contains(contact));
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			break;
		case R.id.check_all:
			// Toggles against the box's current state: a checked box clears the whole selection,
			// and an unchecked one selects every listed contact. Both paths refresh the rows and
			// the count toast.
			if (mBtnCheckAll.isChecked()) {
				mCheckedSet.clear();
				mBtnCheckAll.setChecked(false);
			} else {
				if (mCheckedSet != null && mContactList != null) {
					mCheckedSet.addAll(mContactList);
				}
				mBtnCheckAll.setChecked(true);
			}
			mAdapter.notifyDataSetChanged();
			updateSelectedNumAndBtnState(mCheckedSet.size());
			break;
		case R.id.btn_import:
			// Tool.isFastDoubleClick filters out rapid repeat taps before an import starts.
			if (!Tool.isFastDoubleClick()) {
				handleImportAction();
			}
			break;
		case R.id.go_and_see_btn:
			// Opens ContactAddFromContactActivity with an action naming the empty import page,
			// then closes this screen.
			Intent intent = new Intent(this, ContactAddFromContactActivity.class);
			intent.setAction("action_from_emtpy_import_card_page");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the call is wrapped. The
		// load task and all callbacks are then cancelled before super.onDestroy.
		if (mBarodBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBarodBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		if (mImportHandler != null) {
			mImportHandler.cancel();
		}
		if (mUploadCallBack != null) {
			mUploadCallBack.cancel();
		}
		if (mCallBack != null) {
			mCallBack.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * For each given card, sets the group id and name and updates its group entry through
	 * Cards.updateCard2DefGroup, using the user id passed in.
	 */
	static class Add2DefaultGroupTask implements Runnable {
		private Context context;
		private List<Card> importedCards;
		private String usrID;
		private String groupID;
		private String groupName;
		
		public Add2DefaultGroupTask(Context context, List<Card> importedCards, String usrID,
				String groupID, String groupName) {
			this.context = context;
			this.importedCards = importedCards;
			this.usrID = usrID;
			this.groupID = groupID;
			this.groupName = groupName;
		}

		@Override
		public void run() {
			// 添加名片到默认分组
    		for (Card card : importedCards) {
    			card.setGroupID(groupID);
    			card.setGroupName(groupName);
    			Cards.updateCard2DefGroup(context, groupID , 
    					card.getCardID(), usrID, groupName, true);//更新分组表里的名片
    		}
		}
	}
	
	/**
	 * 开始导入
	 */
	private void handleImportAction() {
		if (mIsLoad) {
			com.yn.framework.remind.ToastUtil.showNormalMessage("正在导入名片...");
		} else if (mCheckedSet != null && mCheckedSet.size() != 0) {
			// The worker thread iterates this copy, so rows ticked or unticked during the import
			// do not change what gets imported.
			final HashSet<CachedContact> checkedSet = new HashSet<CachedContact>();
			checkedSet.addAll(mCheckedSet);
			mIsLoad = true;
			new Thread() {
				@Override
				public void run() {
					List<Card> importedCards = new ArrayList<Card>();
					List<CardIndex> indexes = new ArrayList<CardIndex>();
					String groupName = getApplicationContext().getString(R.string.groupname1);
					// Each selected contact becomes a new card. A fresh UUID serves as both card
					// id and local card id, text fields are copied through trimNull, and the
					// target id is the card user id, or "-1" when that is empty. The card is
					// flagged new, uploaded and successful, with type "0", in group "1".
					for (CachedContact c : checkedSet) {
						Card card = new Card();
						String localCardId = Tool.getUUID();
						card.setCardID(localCardId);
						card.setLocalCardId(localCardId);
						card.setUserID(mUserId);
						card.contactRawId = c.getContextId(); // 联系人rawid
						card.setFirstName(StringUtils.trimNull(c.getFirstName()));
						card.setLastName(StringUtils.trimNull(c.getLastName()));
						card.setEnFirstName(StringUtils.trimNull(c.getFirstNameEn()));
						card.setEnMiddleName(StringUtils.trimNull(c.getMiddleNameEn()));
						card.setEnLastName(StringUtils.trimNull(c.getLastNameEn()));
						card.setName(StringUtils.trimNull(c.getName()));
						card.setMobile(StringUtils.trimNull(c.getMobile()));
						card.setPhotoData(StringUtils.trimNull(c.getPhone()));
						card.setFax(StringUtils.trimNull(c.getFax()));
						card.setCompany(StringUtils.trimNull(c.getCompany()));
						card.setPosition(StringUtils.trimNull(c.getTitle()));
						card.setDep(StringUtils.trimNull(c.getDepartment()));
						card.setAddress(StringUtils.trimNull(c.getAddress()));
						card.setBirthday(StringUtils.trimNull(c.getBirthday()));
						card.setEmail(StringUtils.trimNull(c.getEmail()));
						card.setIm(StringUtils.trimNull(c.getIm()));
						card.setTargetId(TextUtils.isEmpty(c.getCardUserId()) ? "-1": c.getCardUserId());
						card.setIsnew("1");
						card.setIsupload("1");
						card.setIssuccess("1");
						card.setCardType("0");
						card.setGroupID("1");
						card.setGroupName(groupName);
						card.addToContact = "1";
						card.doContactImportNewCard();
						card.setDateLine(String.valueOf(System.currentTimeMillis()));
						card.setLastupdate(String.valueOf(System.currentTimeMillis()));
						// When all five name parts are empty, the full name is used as the first
						// name; this happens before the name index and search indexes are built
						// from the card.
						if (TextUtils.isEmpty(card.firstName) && TextUtils.isEmpty(card.lastName) 
								&& TextUtils.isEmpty(card.enFirstName) && TextUtils.isEmpty(card.enMiddleName) 
								&& TextUtils.isEmpty(card.enLastName)) {
							card.firstName = card.name;
						}
						card.setNameindex(SearchIndex.obtainCardNameindex(card));
						indexes.addAll(SearchIndex.indexCard(card));
						importedCards.add(card);

						// Only when exactly one contact is imported are the MainActivity static
						// fields filled from this card's ids, indexes and date.
						if (checkedSet.size() == 1) {
							MainActivity.newCardId = card.getLocalCardId();
							MainActivity.newCardCompanyIndex = card.companyIndex;
							MainActivity.newCardNameIndex = card.getNameindex();
							MainActivity.newCardDateLine = ""
									+ card.getDateLine();
						}
					}
					// 批量添加索引
					CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
					// Indexes are bulk-inserted first, then all cards in one bulk insert whose row
					// count is sent to the handler in arg1; MessageService starts after the
					// insert.
					int rows = Cards.insertCardBulk(getApplicationContext(), importedCards);
					getApplicationContext().startService(new Intent(
							getApplicationContext(), MessageService.class));
					// The thread reports success to MyHandler, which calls onSuccessReceive on the
					// UI thread with importSuccess true.
					Message msg = mHandler.obtainMessage(MSG_WHAT_IMPORT_SUCCESS);
					msg.arg1 = rows;
					Bundle d = new Bundle();
					d.putBoolean("importSuccess", true);
					msg.setData(d);
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			com.yn.framework.remind.ToastUtil.showFailMessage("请选择一个联系人");
		}
	}

	@Override
	public void onBackPressed() {
		if (mImportHandler != null) {
			mImportHandler.cancel();
		}
		finish();
		overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
	}

	private boolean showTrialLimitPrompt() {
		return false;
	}
	
	@Override
	public void onLoginSuccess() {
		DebugLog.loge("**********", "onLoginSuccess()");
		startSearch();
	}

	int retry = 0;
	@Override
	public void onLoginFailed() {
		DebugLog.loge("**********", "onLoginFailed()");
		// Retries run while retry is 0, 1 or 2, each fetching the tourist id again. The fourth
		// failure, if still not logged in, cancels the getter, shows the slow-network toast and
		// dismisses the loading dialog.
		if (retry < 3) {
			userIdGetter = TryGetTouristUserId.getInstance();
			userIdGetter.getNetUserId();
			retry ++;
		} else {
			if (PreferenceWrapper.get("login", "0")
					.equals("0")) {
				// 失败3次的提示框
				if (userIdGetter != null) {
					userIdGetter.cancelCallBack();
				}
				ToastUtil.showImageToast(getApplicationContext(),
						getString(R.string.network_isslow),
						R.drawable.toast_fail, Toast.LENGTH_SHORT);
				Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
			}
		}
	}

	@Override
	public void onLoginFinished() {
		
	}
	
	@Override
	public void onUploadProgressChanged(int current, int total, PellezoResponse response) {
		// The first progress callback from a query update removes the loading dialog.
		Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
	}
	
	@Override
	public void onReadFinished() {
		
	}

	@Override
	public void onMatchFinished() {
		// Each match-finished event starts a new update load, so onUpdateCompleted merges the
		// selection rather than resetting it.
		mLoadTask = new LoadTask(ContactAddImportCardActivity.this, mUserId, true);
		mLoadTask.executeOnExecutor();
	}

	@Override
	public void onRequestFailed(BaseResponse response) {
		
	}

	@Override
	public void onNetworkException() {
		
	}
	
	/**
	 * 异步加载数据库数据
	 *
	 */
	public class LoadTask extends YNAsyncTask<Void, Void, List<CachedContact>> {
		boolean update;
		String userId;
		Context mContext;
		
		public LoadTask(Context context, String userid, boolean update) {
			mContext = context;
			this.userId = userid;
			this.update = update;
		}
		
		@Override
		protected List<CachedContact> doInBackground(Void... params) {
			long t1 = System.currentTimeMillis();
			// Keeps rows for this user that have a name, a mobile and either a company or a title,
			// whose matched value is neither -1 nor 3, and whose importable value is not 0.
			String where = "name NOT NULL AND mobile NOT NULL AND "
					+ "(company NOT NULL OR "
							+ "title NOT NULL) AND "
									+ "matched!=-1 AND " 
											+ "matched!=3 AND "
													+ "importable!=0 AND " 
															+ "userid=" + userId;
			// The map's values become the candidate list, which
			// DeDuplicateUtil.duplicateImportCard filters into the list shown.
			HashMap<String, CachedContact> map = CachedContactDao.queryAllCacheData(mContext, where);
			List<CachedContact> importableList = new ArrayList<CachedContact>(map.values());
			//去重
			List<CachedContact> result = DeDuplicateUtil.duplicateImportCard(mContext, userId, importableList);
			
			DebugLog.logd("contact", System.currentTimeMillis() - t1 + "ms, import deduplicate cost!!!" 
					+ "size1:" + importableList.size() +",size2:" + result.size());
			
			// cardUserNames is assigned here on the background thread, before onPostExecute hands
			// the result to code on the UI thread that reads it.
			cardUserNames = CachedContactDao.queryCardUserNames(mContext, userId);
			
			return result;
		}
		
		@Override
		public void onPostExecute(final List<CachedContact> result) {
			// runOnUiThread makes sure the list and views are updated on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On a first load opened from the main screen with contacts already uploaded,
					// an update query starts with this activity as listener, and the loading
					// dialog stays up until a progress callback or the update load dismisses it.
					// Any other first load dismisses it here.
					if (!update) {
						((ContactAddImportCardActivity) mContext).onLoadCompleted(result);
						//从主页面过来,并且联系人已经上传
						if (getIntent().getBooleanExtra(FROM_MAIN, false) && 
								PreferenceWrapper.get(mUserId, "contact_uploaded", false)) {
							if (mCallBack != null) {
								mCallBack.cancel();
							}
							mCallBack = new MatchService.ContactsCallback();
							mCallBack.setMatchListener(ContactAddImportCardActivity.this);
							MatchService.startQueryUpdate(ContactAddImportCardActivity.this, mCallBack);
						} else {
							Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
						}
					} else {
						((ContactAddImportCardActivity) mContext).onUpdateCompleted(result);
						Tool.dismissDialog(ContactAddImportCardActivity.this, mLoadingDialog);
					}
				}
			});
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, int action, KeyEvent event) {
		
		// Returns false for every key, so no key event is consumed here.
		return false;
	}

	@Override
	public void onRemindItemClick(int position, int type) {
		// Position 2 opens this app's system detail settings page; other positions do nothing
		// here.
		if(position == 2){
			SystemUtil.startAppDetailSettingActivity(this);
		}
	}
}
