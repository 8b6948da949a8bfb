/*
 * Handles an incoming shared-card link. It reads the scode, isSwap and scodebatch query parameters
 * and keeps the codes in static fields while the user is sent to log in; isSave() reports whether
 * any are still pending. A logged-in user is routed to a batch list, a swap event, or a single
 * card. A single card is fetched in a background task, shown, and on save written to the local
 * database. The save either updates an existing card with the same target id or inserts a new one,
 * then broadcasts and returns to the tab screen.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.share.ShareCardListActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.TimeUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WechatShareCardActivity extends Activity{
	private Card mCard;
	private WebImageView photoImageView;
	private TextView nameTextView;
	private TextView en_nameTextView;
	private TextView titleTextView;
	private TextView companyTextView;
	private WebImageView cardImageView;
	private ProgressDialog progressDialog;
	private boolean isMyCard = false;
	private String scodeString;
	private String scodeListString;
	private TimeUtil mTimeUtil;
	private String mUserId;
	private String mIsSwap;
	public static String mCodeString;
	public static String mListCodeString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(TextUtils.isEmpty(scodeString)){
			if(getIntent() != null && getIntent().getData() != null){
				Uri uri = getIntent().getData();
				List<String> scode = uri.getQueryParameters("scode");
				if(scode != null && scode.size()>0)scodeString = scode.get(0);
				List<String> isSwap = uri.getQueryParameters("isSwap");
				if(isSwap != null && isSwap.size()>0)mIsSwap = isSwap.get(0);
			
				List<String> codeBatch = uri.getQueryParameters("scodebatch");
				if(!StringUtil.isEmpty(codeBatch)){
					scodeListString = codeBatch.get(0);
				}
			}
		}
		// When the link carried no code, the code kept from an earlier launch is restored;
		// otherwise it is stored. For example, a link with scode=abc opened while logged out
		// stores "abc", and a later open() without data restores "abc" here.
		if(StringUtil.isEmpty(scodeString)){
			scodeString = mCodeString;
		}else{
			mCodeString = scodeString;
		}
		if(!StringUtil.isEmpty(scodeListString)){
			mListCodeString = scodeListString;
		}else{
			scodeListString = mListCodeString;
		}
		// Only the value "1" counts as logged in; any other value, including the default "0", goes
		// to login and leaves the static codes set.
		String login = PreferenceWrapper.get("login", "0");
		if(!login.equals("1")){
			PreferenceWrapper.put("lead", "0");
			PreferenceWrapper.commit();
			Intent intent = new Intent(WechatShareCardActivity.this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from", "wechat_card");
			startActivity(intent);
			finish();
		}else{
			// The static codes are cleared once copied into the instance fields, so isSave() is
			// false from here on.
			init();
			if(!StringUtil.isEmpty(scodeListString)){
				ShareCardListActivity.open(this, scodeListString);
				finish();
			}else{
				mUserId = PreferenceWrapper.get("userID", "0");
				// When the code resolves to the logged-in user's own id, there is nothing to show
				// and the tab screen opens instead.
				if (mUserId.equals(WeixinUtil.isSameAccount(scodeString,mUserId).userId)) {
					close();
					return;
				}
				setContentView(R.layout.wechat_share_card);
				initView();
				// Only isSwap exactly "1" takes the swap path; a missing parameter leaves mIsSwap
				// null and fetches the card.
				if (TextUtils.equals(mIsSwap, "1")) {
					getSwapCardData();
				} else {
					getCardData();
				}
			}
			
		}
		
	}
	
	private void init(){
		mListCodeString = "";
		mCodeString = "";
	}
	
	/**
	 * Returns true while either a single code or a batch code is still waiting to be handled after
	 * login.
	 */
	public static boolean isSave(){
		return !StringUtil.isEmpty(mListCodeString) || !StringUtil.isEmpty(mCodeString);
	}
	
	private void initView(){
		photoImageView = (WebImageView) findViewById(R.id.photo_real);
		nameTextView = (TextView) findViewById(R.id.condt_name);
		en_nameTextView = (TextView) findViewById(R.id.condt_nameEn);
		titleTextView = (TextView) findViewById(R.id.condt_title);
		companyTextView = (TextView) findViewById(R.id.condt_mcompany);
		cardImageView = (WebImageView) findViewById(R.id.card_image);
		findViewById(R.id.condt_btnReturn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged in, this just returns to the tab screen; otherwise the login screen is
				// started and then the tab screen is opened over it.
				String login = PreferenceWrapper.get("login", "0");
				if(login.equals("1")){
					close();
				}else{
					Intent intent = new Intent(WechatShareCardActivity.this, LoginActivity.class);
					startActivity(intent);
					close();
				}
			}
		});
		findViewById(R.id.btn_save_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mCard stays null until initData receives a card, so tapping save before loading
				// finishes only closes.
				if(mCard != null){
					preSaveCard(mCard);
				}else{
					close();
				}
			}
		});
		// With no connection the card layout is hidden and the error dialog's button is the only
		// way out.
		if(!Tool.hasInternet(getApplicationContext())){
			findViewById(R.id.main_layout).setVisibility(View.GONE);
			showDialog();
		}
	}
	/**
	 * A null card, which the fetch task returns on any failure, hides the layout and shows the
	 * load-error dialog.
	 */
	private void initData(Card card){
		if(card != null){
			mCard = card;
			// An empty Chinese name leaves the view unchanged rather than hiding it, unlike the
			// other fields.
			if(!TextUtils.isEmpty(card.getChineseName())){
				nameTextView.setText(card.getChineseName());
			}
			if(!TextUtils.isEmpty(card.getEnglishName())){
				en_nameTextView.setText(card.getEnglishName());
				en_nameTextView.setVisibility(View.VISIBLE);
			}else{
				en_nameTextView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(card.getPosition())){
				// Position may hold several entries joined by "@@@"; only the first is shown, so
				// "Manager@@@Director" displays "Manager".
				String[] position = card.getPosition().split("@@@");
				if(position.length > 0){
					titleTextView.setText(position[0]);
					titleTextView.setVisibility(View.VISIBLE);
				}
			}else{
				titleTextView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(card.getCompany())){
				String[] companys  = card.getCompany().split("@@@");
				if(companys.length > 0){
					companyTextView.setText(companys[0]);
					companyTextView.setVisibility(View.VISIBLE);
				}
			}else{
				companyTextView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(card.picUrl)){
				cardImageView.loadImage(card.picUrl, ImageLoadConfigFactory.AVATAR);
				cardImageView.setVisibility(View.VISIBLE);
			}else{
				cardImageView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(card.photoRemotePath)){
				photoImageView.loadImage(card.photoRemotePath, ImageLoadConfigFactory.AVATAR);
			}
		}else{
			findViewById(R.id.main_layout).setVisibility(View.GONE);
			showDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Posts userId and scode; a card is built only when there is no error, HTTP status is 200 and
	 * the response status is "0". Any exception also yields null.
	 */
	public class GetShareCardAsyncTask extends AsyncTask<String, Integer, Card> {
		@Override
		protected Card doInBackground(String... params) {
			Card card = null;
			try {
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("userId", params[0]);
				cardMap.put("scode", params[1]);

				CardService cardServiceNetInterface = new CardService(
						SysConstants.REQUEST_SHARE_CARD, cardMap, "POST",
						"JSON");
				if (cardServiceNetInterface.getError() == null
						&& cardServiceNetInterface.getStatusCode() == 200) {
					if ("0".equals(cardServiceNetInterface.getResponseStatus())) {
						JSONObject cardJson = cardServiceNetInterface
								.getCardJSONObject();
						card = Card.obtainCardFromJSONObject(cardJson,
								params[0]);
					}
				}
			} catch (Exception e) {
				// a failed request leaves the card null
			}
			return card;
		}

		@Override
		protected void onPostExecute(Card result) {
			super.onPostExecute(result);
			Tool.dismissDialog(WechatShareCardActivity.this, progressDialog);
			// In the swap case, the card's id, indexes and date line are written to MainActivity's
			// static fields before the tab screen opens.
			if (TextUtils.equals("1", mIsSwap)) {
				MainActivity.newCardId = result.getCardID();
				MainActivity.newCardNameIndex = result.getNameindex();
				MainActivity.newCardCompanyIndex = result.companyIndex;
				MainActivity.newCardDateLine = result.getDateLine() + "";
				startActivity(new Intent(WechatShareCardActivity.this,
						NavigatTabActivity.class));
				finish();
			} else {
				initData(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable by the user and is dismissed when the task finishes.
			progressDialog = ProgressDialog.show(
					WechatShareCardActivity.this, "", getString(R.string.now_loading), true,
					true);
		}
	}
	private void getCardData() {
		GetShareCardAsyncTask getShareCardAsyncTask = new GetShareCardAsyncTask();
		// Order matters: doInBackground reads params[0] as the user id and params[1] as the code.
		getShareCardAsyncTask.execute(new String[] { mUserId, scodeString });
	}

	private void getSwapCardData() {
		// No fetch happens here; the code goes to the main screen in an event, and the home tab is
		// selected before this screen finishes.
		EventBus.getDefault().post(
				new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_GET_SWAP_DATA,
						scodeString));
		NavigatTabActivity.open(this);
		NavigatTabActivity.changeTab("home");
		finish();
	}

	private void save() {
		if(mTimeUtil == null){
			mTimeUtil = new TimeUtil();
		}
		// ignore repeated taps within one second
		if(mTimeUtil.checkoutTime(1000L)){
			return;
		}
		new SaveNewCardTask(this).customExecute(mCard);
	}
	
	private void close(){
		NavigatTabActivity.open(this);
		finish();
	}
	
	/**
	 * Runs on the save task's background thread. It stamps a fresh UUID, the current user, group
	 * "1" and current timestamps. Either the existing card is overwritten or a new row is
	 * inserted.
	 */
	private void saveCardToDataBase() {
		mCard.setCardID(Tool.getUUID());
		mCard.setUserID(PreferenceWrapper.get("userID","0"));
		mCard.setUpdate(false);
		mCard.setGroupID("1");
		mCard.setGroupName(getString(R.string.groupname1));
		mCard.setIsnew("1");
		mCard.setMiddleResult("0");
		mCard.isupload = "1";
		mCard.setIssuccess("1");
		mCard.setCardtype("0");
		mCard.setStore("false");
		mCard.setDateLine(System.currentTimeMillis() + "");
		mCard.setLastupdate(System.currentTimeMillis() + "");
	
		String mUserID = PreferenceWrapper.get("userID",
				"0");

		// A target id of "-1" skips the duplicate lookup and always inserts.
		if (!"-1".equals(mCard.getTargetId())) {
			int cardCount = Cards.returnCardCountByTargetID(
					JwApplication.getAppContext(), mUserID, mCard.getTargetId());
			if (cardCount > 0) {
				Card oldCard = Cards.returnCardByTargetId(
						JwApplication.getAppContext(), mUserID,
						mCard.getTargetId());
				// Returning here writes nothing and skips starting MessageService.
				if (oldCard == null) {
					return;
				}
				// A stored card of type "1" sets isMyCard and returns without writing, which
				// suppresses the broadcast and picks a different toast.
				if (oldCard.cardType.equals("1")) {// 已经是自己的名片了
					isMyCard = true;
					return;
				}
				// Keeping the old card's id, group, store flag and photo path makes the update
				// overwrite that row instead of adding a duplicate.
				mCard.setGroupID(oldCard.groupID);
				mCard.setGroupName(oldCard.getGroupName());
				mCard.doUpdate();
				mCard.setCardID(oldCard.getCardID());
				mCard.setStore(oldCard.getStore());
				mCard.setPhotoRemotePath(oldCard.getPhotoRemotePath());
				Cards.updateCardByCardID(JwApplication.getAppContext(), mCard);
				SearchIndex.indexCardSingle(mCard);
			} else {
				mCard.doNew();
				SearchIndex.indexCardSingle(mCard);
				Cards.insertCard(JwApplication.getAppContext(), mCard);
			}
		} else {
			mCard.doNew();
			SearchIndex.indexCardSingle(mCard);
			Cards.insertCard(JwApplication.getAppContext(), mCard);
		}
		
		// Reached only after an update or insert; both early returns above skip it.
		Intent msgIntent = new Intent(this, MessageService.class);
		startService(msgIntent);
	}
	/**
	 * Holds the activity only weakly for its dialog and network check, and works on the outer
	 * mCard rather than the passed parameter.
	 */
	class SaveNewCardTask extends AsyncTask<Card, Void, Void>{
		WeakReference<Activity> mRef;

		private ProgressDialog mProgressDlg;
		
		public SaveNewCardTask(Activity activity) {
			mRef = new WeakReference<Activity>(activity);
		}
		
		/**
		 * The dialog is shown on the calling thread before execution and cannot be cancelled, so
		 * the user waits for the save to finish.
		 */
		public void customExecute(Card params) {
			if(mProgressDlg == null){
				mProgressDlg = ProgressDialog.show(mRef.get(),
						"", getString(R.string.saveing), true, true);
				mProgressDlg.setCancelable(false);
			}else{
				mProgressDlg.show();
			}
			super.execute(params);
		}
		
		@Override
		protected Void doInBackground(Card... params) {
			// Builds the English name from the non-empty parts with spaces between them, e.g.
			// first "John", empty middle, last "Smith" gives "John Smith".
			StringBuilder sb = new StringBuilder();
			if(!TextUtils.isEmpty(mCard.getEnFirstName())){
				sb.append(mCard.getEnFirstName()).append(" ");
			}
			if(!TextUtils.isEmpty(mCard.getEnMiddleName())){
				sb.append(mCard.getEnMiddleName()).append(" ");
			}
			if(!TextUtils.isEmpty(mCard.getEnLastName())){
				sb.append(mCard.getEnLastName());
			}
			mCard.setEnName(sb.toString());
			
			// Name is last name plus first name, followed by a space and the English name when
			// both exist. For example, last "王", first "明" and English "Ming Wang" give "王明 Ming
			// Wang".
			mCard.name = mCard.lastName + mCard.firstName;
			mCard.name += TextUtils.isEmpty(mCard.getEnName()) ? "" : (TextUtils.isEmpty(mCard.name) ? mCard.getEnName() : " " + mCard.getEnName());
			saveCardToDataBase();
			if(!isMyCard)
				sendNewCardBroadcast();
			if(!Tool.hasInternet(mRef.get())){
				DebugLog.logd(getString(R.string.networkUnavailable));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Tool.dismissDialog(WechatShareCardActivity.this, mProgressDlg);
			
			if(isMyCard){
				ToastUtil.showMessageLong(getApplicationContext(), 
						getString(R.string.save_mycard_success));
			}else{
				ToastUtil.showSucceeImageToast(getApplicationContext(), 
						getString(R.string.save_card_success));
			} 
			
			EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN));
			
			// Login mode "5" starts the tab screen through startActivityAndClosePre before the
			// usual close.
			if(PreferenceWrapper.get("loginMode", "0").equals("5")){
				NavigatTabActivity.startActivityAndClosePre(WechatShareCardActivity.this, null);
			}
			close();
		}
	}
	
	/**
	 * Sends a one-element list of the card id; after an update this is the existing card's id, not
	 * the new UUID.
	 */
	private void sendNewCardBroadcast() {
		Intent intent = new Intent(
				"com.pellezo.card.action.newcard");
		ArrayList<String> cardIds = new ArrayList<String>(
				1);
		cardIds.add(mCard.cardID);
		intent.putStringArrayListExtra(
				"INTENT_KEY_NEW_CARD", cardIds);
		JwApplication.mContext.sendBroadcast(intent);
	}
	
	private void preSaveCard(Card card){
		String login = PreferenceWrapper.get("login", "0");
		if(login.equals("1")){
			String loginModel = PreferenceWrapper.get("loginMode","0");
			if (loginModel.equals("5")) {
				// Login mode "5" also records a share_from_wechat flag stored under the current
				// user id before saving.
				PreferenceWrapper.put(mUserId, "share_from_wechat", true);
				PreferenceWrapper.commit();
				save();
			} else {
				save();
			}
		}else{
			close();
		}
	}
	
	private void showDialog(){
		Dialog dlg = new JwAlertDialog.Builder(this).setTitle(getString(R.string.prompt_tips))
			.setMessage(getString(R.string.wechat_load_error))
		.setNegativeButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Any exception from close() is printed and ignored, so tapping the button does
				// not crash the dialog.
				try {
					close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * Starts without data, so onCreate depends on the codes kept in the static fields.
	 */
	public static void open(Activity activity){
		activity.startActivity(new Intent(activity, WechatShareCardActivity.class));
	}
}
