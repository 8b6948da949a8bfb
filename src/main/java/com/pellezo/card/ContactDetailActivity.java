/*
 * Shows a contact's summary screen (photo, Chinese and English name, first company and position)
 * for a message or list entry, and lets the user exchange cards, accept or ignore a contact
 * request, reply to a card-update notice, or send an SMS invite. onStart may redirect to a card
 * detail screen when the contact is already stored, then calls initData, which picks a branch from
 * the "type" extra, reloads the card from the local Cards table by userid and targetId or cardid,
 * and sets the header and button labels. Send state is read from the card's reqStatus or from a
 * preference keyed userId + "_req_" + targetId or cardId, and the network handlers write to the
 * same places after success. Clicks in onClick start AsyncTasks or a thread whose results return
 * to the main thread through onPostExecute or ContactsHandler. Most exits hand the caller a result
 * Intent with pic, name, title, company and reqstatus.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.ResponseStatusCode;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.network.CardService;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views; onClick dispatches on view id, so a new button
 * needs both a setOnClickListener(this) call and a case in onClick.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Dialog id handled by onCreateDialog; raised through showDialog when an exchange or request
	 * reply returns one of the statuses listed in those handlers.
	 */
	public static final int DIALOG_COMPLETE_INFO = 1010;
	/**
	 * Intent extra name; when true, initCardInfos ignores the loaded card and fills the header
	 * from the name, pos, cmp and picpath extras via setMessageByBundle.
	 */
	public static final String INIT_BY_TRANSE_VALUE = "transValue";
	/**
	 * Request code for the card detail screens; onActivityResult reloads the card and relabels the
	 * agree button only when that screen returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_TO_CARD_DETAIL = 5646;
	public static final int MSG_RECOMMEND_STATUS_ADD_CONTACT = 88;
	/**
	 * Message what value for ContactsHandler that refreshes name, company and position from the
	 * message's data bundle.
	 */
	private static final int MSG_WHAT_UPDATE_CONTACT_INFO = 0;
	/**
	 * Action codes for replying to a contact request; onClick passes the same literals to
	 * handleRequest, where "1" becomes opt "true" and anything else opt "false".
	 */
	private static final String TASK_ACTION_AGREE = "1";
	private static final String TASK_ACTION_IGNORE = "2";
	private HeadView mPhoto;
	private TextView mName;
	private TextView mEnName;
	private TextView mCompany;
	private TextView mOccupation;
	private ImageView mCardDetail;
	private View mLockTip;
	/**
	 * Message read from the "msg" extra; its msg_id identifies the server message to reply to or
	 * delete, and sourceId the other user. The request and ignore paths dereference it, so those
	 * entries must supply it.
	 */
	MessageActivity.MyJwMessage message;
	private MessageDeleteTask mDeleteTask;
	MessageHandleTask mhTask;
	/**
	 * Holds the reply that last led to the complete-info dialog.
	 */
	ResponseDataBean mReponse;
	private ExchangeCardTask exchangeCardTask;
	private Context mContext;
	private PopupWindow mPopupWindow;
	/**
	 * Card being shown. It starts empty so initData can set ids from extras, then is usually
	 * replaced by a Cards.queryCard lookup; MessageHandleTask can also replace it from its worker
	 * thread.
	 */
	private Card mCard = new Card();

	private Button btnAddToContact = null;
	private Button btnIgnore = null;
	private Button btnAgree = null;

	/**
	 * Progress dialog for MessageHandleTask; created once and re-shown on later runs.
	 */
	ProgressDialog mDialog;
	/**
	 * Progress dialog for the has-card ignore path, dismissed by MessageDeleteTask on failure or
	 * when there is no network.
	 */
	private ProgressDialog mUpdateDialog;
	/**
	 * Progress dialog for the update-message thread and the friend-request send; cleared by
	 * finishLoadCard, ContactsHandler or onSwapSuccess.
	 */
	private ProgressDialog mWaitDialog;

	/**
	 * Launch extras, kept for the whole life of the screen; ContactsHandler writes "agree" back
	 * into it so a later initData sees the new value.
	 */
	private Bundle mBundle;
	String mUserId;
	/**
	 * Created in onCreate, so it runs on the main thread; the update-message thread posts its
	 * result to it and ExchangeCardTask schedules its timeout on it.
	 */
	private Handler handler;

	/**
	 * Only wires views and reads extras; no data is loaded here because onStart calls initData,
	 * which therefore runs again each time the screen comes back to the foreground. mUserId falls
	 * back to "0" when no user id is stored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_detail);
		mContext = this;
		isAdded=false;
		mUserId = PreferenceWrapper.get("userID", "0");
		handler = new ContactsHandler();
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pellezo.card.action.newmessage");

		mBundle = this.getIntent().getExtras();
		
		// EventBus registration happens only in login mode "5", so onEventMainThread can close
		// this screen only in that mode.
		if(PreferenceWrapper.get("loginMode","0").equals("5")){
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Builds the DIALOG_COMPLETE_INFO dialog. If the user's own card already counts as complete it
	 * shows a toast and returns null, so showDialog displays nothing; otherwise the message lists
	 * the missing fields and the positive button hands off to
	 * MyContactDetailActivityNew.judgeExist. Any other id also yields null.
	 */
	@Override
	public Dialog onCreateDialog(int type) {
		Dialog dialog = null;
		switch (type) {
		case DIALOG_COMPLETE_INFO:
			if (Tool.isMycardComplete()) {
				ToastUtil.makeText(this, getString(R.string.synchronouscarddata), Toast.LENGTH_SHORT).show();
			} else {
				String msg = getString(R.string.tip_complete_info, Common.unCompleteFields(getApplicationContext()));
				dialog = new JwAlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(msg)
						.setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								MyContactDetailActivityNew.judgeExist(ContactDetailActivity.this);
							}
						}).setNegativeButton(R.string.cancel, null).create();
			}

			break;
		}
		return dialog;
	}

	/**
	 * Binds the header views and sets this activity as click listener on the return button, the
	 * photo and the three action buttons; initData later rewrites the photo and the button texts.
	 */
	private void initViews() {
		findViewById(R.id.condt_btnReturn).setOnClickListener(this);
		mLockTip = findViewById(R.id.tongyihoukejian);
		mPhoto = (HeadView) findViewById(R.id.condt_photo);
		mPhoto.setOnClickListener(this);
		mName = (TextView) findViewById(R.id.condt_name);
		mEnName = (TextView)findViewById(R.id.condt_nameEn);

		mCompany = (TextView) findViewById(R.id.condt_mcompany);
		mOccupation = (TextView) findViewById(R.id.condt_title);
		mCardDetail = (ImageView)findViewById(R.id.to_card_detail);
		btnAddToContact = (Button) findViewById(R.id.btn_update_add);
		btnAddToContact.setOnClickListener(this);
		btnAgree = (Button)findViewById(R.id.btn_agree);
		btnAgree.setOnClickListener(this);
		btnIgnore = (Button)findViewById(R.id.btn_ignore);
		btnIgnore.setOnClickListener(this);
	}

	/**
	 * Set true by MessageHandleTask when an accepted request returns a card; the chat button then
	 * also closes this screen.
	 */
	boolean agree = false;
	String mTextData = "";
	/**
	 * From the ENTER_FROM_NEARBYACTIVITY extra; it changes how reqStatus is resolved, which refer
	 * tag returnRefer gives, and lets isHide block an exchange.
	 */
	private boolean IS_ENTER_FROM_NEARBYACTIVITY = false;
	/**
	 * Read only when entered from the nearby list; setButtonClick refuses to exchange while it is
	 * 0.
	 */
	private int isHide;
	/**
	 * Reset in onCreate and onResume and set after a request is accepted; while true it mutes one
	 * "already handled" toast in MessageHandleTask.
	 */
	private boolean isAdded=false;
	/**
	 * Branch chosen by initData, defaulting to notice; onClick uses it to decide what the photo,
	 * agree and ignore actions do.
	 */
	private int messageType = 0;

	/**
	 * Fills the screen from the launch extras. The "type" extra selects one branch (chat, contact
	 * request, card matched, has-card, colleague or recommended colleague, and everything else as
	 * a notice); each reloads mCard from the Cards table, shows or hides the more, invite and
	 * button areas, and labels btnAgree by send state. Most paths end in initCardInfos; the
	 * no-card notice path returns early after filling the views itself. Called from onStart and
	 * again from ContactsHandler.
	 */
	@Override
	public void initData() {
		DebugLog.logd("initdata", "initdata");
		
		IS_ENTER_FROM_NEARBYACTIVITY = mBundle.getBoolean("ENTER_FROM_NEARBYACTIVITY", false);
		if (IS_ENTER_FROM_NEARBYACTIVITY) {
			isHide = mBundle.getInt("isHide");
		}

		message = (MessageActivity.MyJwMessage) mBundle.getSerializable("msg");
		mCard.setUserID(TextUtils.isEmpty(mBundle.getString("userId")) ? mUserId
				: mBundle.getString("userId"));
		// The "text" extra holds lines separated by "@@@"; for example "a@@@b" is joined into
		// "a\nb". When the extra is set a banner appears whose icon and text follow message.type,
		// so such entries also need the "msg" extra.
		mTextData = mBundle.getString("text");
		if(!TextUtils.isEmpty(mTextData)){
			String tarr[] = mTextData.split("@@@");
			String str_copy="";
			if (tarr != null && tarr.length > 0) {
				for(int i=0;i<tarr.length;i++){
					String str=i==0?"":"\n";
					str_copy+=str+tarr[i];
				}
			}
			findViewById(R.id.tv_newuser).setVisibility(View.VISIBLE);
			Drawable drawable=null ;
			if (JwMessage.TYPE_IN_MY_CONTACT.equals(message.type)) {
				// 他在你的通讯录中(他在你的名片夹中)
				drawable= getResources().getDrawable(R.drawable.zainidetongxunlu);
				((TextView)findViewById(R.id.tv_newuser)).setText(R.string.ta_in_coll);
			} else if (JwMessage.TYPE_HAS_YOUR_CARD.equals(message.type)) {
				// 他有你的名片
				drawable= getResources().getDrawable(R.drawable.younimingpian);
				((TextView)findViewById(R.id.tv_newuser)).setText(R.string.ta_has_your_business);
			} else {
				// 他有你的联系方式
				drawable= getResources().getDrawable(R.drawable.younidelianxifangshi);
				((TextView)findViewById(R.id.tv_newuser)).setText(R.string.ta_has_your_contact);
			}
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// its minimum size first; a drawable fresh from resources has empty bounds and would
			// not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			((TextView)findViewById(R.id.tv_newuser)).setCompoundDrawables(drawable, null, null, null);
		}
		// An accepted request arrives with agree set; then cardId is not taken from the extras
		// and, near the end, store is forced to "true".
		if (!mBundle.getBoolean("agree", false)) {
			mCard.setCardID(mBundle.getString("cardId"));
		}
		mCard.setTargetId(mBundle.getString("targetId"));
		// Chat entries need a stored, not-deleted card for the target; otherwise the screen closes
		// at once.
		if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_CHAT) {
			boolean bExist = Cards.queryCardByTargetId(this, mCard);
			if (!bExist||mCard.isDeleted()){
				finish();
				return;
			}
			// Placeholder before setCard loads the photo: an empty or "-1" targetId gets the group
			// icon, any other the default avatar. The same test recurs in finishLoadCard and
			// initCardInfos.
			if (!TextUtils.isEmpty(mCard.getTargetId())&&!mCard.getTargetId().equals("-1")) {
				
				mPhoto.setImageResource(R.drawable.d_touxiang);
			} else {
				
				mPhoto.setImageResource(R.drawable.addgroup_item_icon);
			}
			mPhoto.setCard(mCard, 85, 85);
			// Replaces the partly filled card with the full row for this user and target, which
			// initCardInfos then displays.
			mCard=Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
		} else if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_REQUEST) {
			// Contact request: the header becomes the request title, and the ignore and agree
			// buttons plus the lock tip are shown.
			messageType = MessageActivity.MESSAGETYPE_REQUEST;
			((TextView) findViewById(R.id.condt_header)).setText(R.string.contactrequest);
			mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
			// No stored card: the ids come back from the extras, since the query result replaced
			// them, and the collected, contact and saved counts are read from the JwMessages row
			// with the msgid extra. If several rows match the last one wins; a read error keeps
			// whatever was copied so far.
			if(TextUtils.isEmpty(mCard.getCardID())){
				mCard.setUserID(mBundle.getString("userId"));
				mCard.setTargetId(mBundle.getString("targetId"));
				String msgID = mBundle.getString("msgid");
				if (!TextUtils.isEmpty(msgID)) {
					String[] prop = { "totalCount", "contactCount", "contactedCount" };
					String whereClause = "userid=" + mCard.userID + " and " + "id" + "=" + msgID;
					Cursor cursor = JwMessages.getQueryCursor(mContext, prop, whereClause, null, null);
					if (cursor !=null) {
						try {
							cursor.moveToFirst();
							while(!cursor.isAfterLast()) {
								mCard.collected=cursor.getString(0);
								mCard.contactcount = cursor.getString(1);
								mCard.besavedcount=cursor.getString(2);
								cursor.moveToNext();
							}
						} catch (Exception e) {
						}finally{
							cursor.close();
						}
					}
				}
			}
			findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
			findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
			// ARGB value with zero alpha, so the button bar gets a fully transparent background.
			findViewById(R.id.button_RelativeLayout).setBackgroundColor(0x00FFFFFF);
			
			btnIgnore.setText(R.string.button_ignore);
			btnAgree.setText(R.string.agreeaddcontact);
			btnIgnore.setVisibility(View.VISIBLE);
			mLockTip.setVisibility(View.VISIBLE);
			if(PreferenceWrapper.get("loginMode","0").equals("5")){				
				if("0".equals(message.sourceId)){
				}
			}
		} else if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_NOTICE_CARD_MATCHED) {
			// Card-matched notices are looked up by cardid when the target is "-1", otherwise by
			// targetId. With no stored card, or one whose store is "false", the screen offers an
			// invite whose sent state is kept only in preferences.
			messageType = MessageActivity.MESSAGETYPE_NOTICE_CARD_MATCHED;
			if("-1".equals(mCard.targetId)){
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND cardid=" + mCard.getCardID());
			}else{
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
			}
			if(TextUtils.isEmpty(mCard.cardID)||"false".equals(mCard.store)){
				((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
				findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
				findViewById(R.id.invite_layout).setVisibility(View.GONE);
				findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
				
				// The preference key is the user id, "_req_", then the card id; for user 12 and
				// card 34 it is "12_req_34". A missing key reads as "0", meaning no invite
				// recorded, so the button stays active.
				String status = PreferenceWrapper.get(mUserId + "_req_" + mBundle.getString("cardId"), "0");
				if("0".equals(status)){
					btnAgree.setText(R.string.inviteentry);
				}else{
					btnAgree.setClickable(false);
					btnAgree.setText(getString(R.string.status_invite_sended));
					btnAgree.setEnabled(false);
				}
				mCard.setUserID(mBundle.getString("userId"));
				mCard.setTargetId(mBundle.getString("targetId"));
			}
		}else if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_HASCARD) {
			// Has-card notices fall back to a lookup by cardid when no row matches the target. A
			// stored targetId of "-1" is then replaced in the database and in memory by the
			// "targetId" extra, so later lookups by target find the row.
			messageType = MessageActivity.MESSAGETYPE_HASCARD;
			 mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId="+mCard.getTargetId());
			if(TextUtils.isEmpty(mCard.cardID)){
				mCard.setCardID(mBundle.getString("cardId"));
				mCard.setUserID(mUserId);
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND cardid=" + mCard.getCardID());	
			}
			if("-1".equals(mCard.targetId)){
				String targetid=mBundle.getString("targetId");
				Cards.updateTargetId(mContext, mCard.cardID, mUserId, targetid);
				mCard.setTargetId(targetid);
			}
			
			findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
			findViewById(R.id.invite_layout).setVisibility(View.GONE);
			findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
			mCardDetail.setVisibility(View.VISIBLE);
			// A "status" extra of 2 disables the exchange button with the sent label; any other
			// value, including a missing one read as 0, leaves it active.
			if(mBundle.getInt("status")!=2){
				btnAgree.setText(R.string.card_exchange);
			}else{
				btnAgree.setClickable(false);
				btnAgree.setText(getString(R.string.exchangesended));
				btnAgree.setEnabled(false);
			}
			((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
		}
		else if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_COLLEAGUE_CARD || mBundle.getInt("type") == MessageActivity.MESSAGETYPE_RECOMMEND_COLLEAGUE) {

			// Colleague entries: a "-1" target gets the invite flow keyed by card id, any other
			// target the exchange flow keyed by targetId. A stored row's reqStatus decides the
			// label; without a row the preference under the same key does, and the ids are
			// restored from the extras.
			messageType = mBundle.getInt("type");
			if ("-1".equals(mCard.targetId)) {
				((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
				findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
				findViewById(R.id.invite_layout).setVisibility(View.GONE);
				findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
				mPhoto.setImageResource(R.drawable.addgroup_item_icon);
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND cardid=" + mCard.getCardID());
				if(TextUtils.isEmpty(mCard.cardID)){
					String status = PreferenceWrapper.get(mUserId + "_req_" + mBundle.getString("cardId"), "0");
					if("0".equals(status)){
						btnAgree.setText(R.string.inviteentry);
					}else{
						btnAgree.setClickable(false);
						btnAgree.setText(getString(R.string.status_invite_sended));
						btnAgree.setEnabled(false);
					}
					mCard.setUserID(mBundle.getString("userId"));
					mCard.setTargetId(mBundle.getString("targetId"));
				}else{
					// Only "0" counts as not yet sent; null or any other value disables the
					// button.
					if("0".equals(mCard.reqStatus)){
						btnAgree.setText(R.string.inviteentry);
					}else{
						btnAgree.setClickable(false);
						btnAgree.setText(getString(R.string.status_invite_sended));
						btnAgree.setEnabled(false);
					}
				}
			} else {
				((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
				findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
				findViewById(R.id.invite_layout).setVisibility(View.GONE);
				findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
				if(TextUtils.isEmpty(mCard.cardID)){
					String status = PreferenceWrapper.get(mUserId + "_req_" + mBundle.getString("targetId"), "0");
					if("0".equals(status)){
						btnAgree.setText(R.string.card_exchange);
					}else{
						btnAgree.setClickable(false);
						btnAgree.setText(getString(R.string.exchangesended));
						btnAgree.setEnabled(false);
					}
					mCard.setUserID(mBundle.getString("userId"));
					mCard.setTargetId(mBundle.getString("targetId"));
				}else{
					if("0".equals(mCard.reqStatus)){
						btnAgree.setText(R.string.card_exchange);
					}else{
						btnAgree.setClickable(false);
						btnAgree.setText(getString(R.string.exchangesended));
						btnAgree.setEnabled(false);
					}
				}
			}
		} else {
			// Any other type is handled as a general notice.
			messageType = MessageActivity.MESSAGETYPE_NOTICE;

			// No stored card for this notice: the card id is cleared and the details come from
			// chat message content for this target, update content first and share content if
			// there is none.
			if (mBundle.getBoolean("nocard",false)||mBundle.getBoolean("updatenocard", false)) {

				mCard.setCardID("");
				boolean shareMessage = false;
				if (mBundle.getString("targetId").equals("-1")) {
					DebugLog.logd("rgj", "targetId=targetId");
					mPhoto.setImageResource(R.drawable.addgroup_item_icon);
				} else {
					mPhoto.setImageResource(R.drawable.d_touxiang);
				}
				mPhoto.setHeadImage(mBundle.getString("picpath"), 85, 85);
				mCardDetail.setVisibility(View.GONE);
				((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
				findViewById(R.id.update_RelativeLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
				findViewById(R.id.button_RelativeLayout).setVisibility(View.INVISIBLE);
				btnAddToContact.setText(getString(R.string.card_exchange));
				String cid = mBundle.getString("targetId");
				Cursor cursor = ChatMessages.getCardUpdateContent(mContext, mUserId, cid);
				// A cursor that is null or empty for update content is closed and replaced by the
				// share-content query; shareMessage then records that the text came from a share.
				if (cursor == null || cursor.getCount() <= 0) {
					if (cursor != null)
						cursor.close();
					cursor = ChatMessages.getCardShareContent(mContext, mUserId, cid);
					if (cursor != null && cursor.getCount() > 0) {
						shareMessage = true;
					}
				}
				// Keeps the first column of the last row; with no rows, content stays empty.
				String content = "";
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						content = cursor.getString(0);
						cursor.moveToNext();
					}
					cursor.close();
				}
				if (!TextUtils.isEmpty(content)) {
					Card card = null;
					try {
						JSONObject bjsonObject = new JSONObject(content);
						card = Card.obtainCardFromJSONObject(bjsonObject, mUserId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A card parsed from update content is shown directly and initData returns
					// here, skipping initCardInfos and the open flags below. Share content shows
					// the "stranger" name and fetches the card from the server, an empty body does
					// the same, and a failed parse of update content shows nothing more.
					if (card != null && !shareMessage) {
						mName.setText(card.name);
						if (card.position != null) {
							// The split limit of 2 keeps only what precedes the first "@@@":
							// "Manager@@@Director@@@Chair" gives "Manager" and "Director@@@Chair",
							// and only the first part is shown.
							String[] positions = card.position.split("@@@", 2);
							mOccupation.setText(positions[0]);
						} else {
							mOccupation.setText("");
						}
						if (card.company != null) {
							String[] companies = card.company.split("@@@", 2);
							mCompany.setText(companies[0]);
						} else {
							mCompany.setText("");
						}

						findViewById(R.id.nameandfield).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.nameandfield)).setText("\n" + getString(R.string.add_get_update));
						return;
					} else {
						if(shareMessage){
							if (mName != null && mBundle.getString("stranger") != null)
								mName.setText(mBundle.getString("stranger"));
							doGetCardRequest(mCard.userID, mBundle.getString("cardId"));
						}
						return;
					}
				} else {
					if (mName != null && mBundle.getString("stranger") != null)
						mName.setText(mBundle.getString("stranger"));
					doGetCardRequest(mCard.userID, mBundle.getString("cardId"));
					return;
				}

			} else {
				// Stored-card notice path. Without a stored row the ids come back from the extras
				// and the counts from the message row, as in the request branch.
				mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
				if (TextUtils.isEmpty(mCard.getCardID())) {

					mCard.setUserID(mBundle.getString("userId"));
					mCard.setTargetId(mBundle.getString("targetId"));
					String msgID = mBundle.getString("msgid");
					if (!TextUtils.isEmpty(msgID)) {
						String[] prop = { "totalCount", "contactCount", "contactedCount" };
						String whereClause = "userid=" + mCard.userID + " and " + "id" + "=" + msgID;
						Cursor cursor = JwMessages.getQueryCursor(mContext, prop, whereClause, null, null);
						if (cursor !=null) {
							try {
								cursor.moveToFirst();
								while(!cursor.isAfterLast()) {
									mCard.collected=cursor.getString(0);
									mCard.contactcount = cursor.getString(1);
									mCard.besavedcount=cursor.getString(2);
									cursor.moveToNext();
								}
							} catch (Exception e) {
							}finally{
								cursor.close();
							}
						}
					}
					// The "collect" extra adds the saved-to-collection note under the name.
					if(mBundle.getBoolean("collect", false)){
						findViewById(R.id.nameandfield).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.nameandfield)).setText(getString(R.string.msgAddCollect));
					}
					
				}

					// Resolves the send state. From the nearby list a "1" extra is taken as is;
					// otherwise, for a card without an id, the card's current reqStatus is written
					// to preferences. Elsewhere an extra of "1" or "0" wins, and a card without an
					// id reads the preference (default "0"), keyed by cardID when the target is
					// "-1" and by targetId otherwise.
					boolean recommend = mBundle.getBoolean("recommend", false);
					String reqStatus=mBundle.getString("reqStatus");
					if(IS_ENTER_FROM_NEARBYACTIVITY){
						if(reqStatus!=null&&reqStatus.equals("1"))
							mCard.setReqStatus(reqStatus);
						else{
							if (TextUtils.isEmpty(mCard.cardID)){
												if("-1".equals(mCard.targetId))
													PreferenceWrapper.put(mUserId + "_req_" + mCard.cardID, mCard.getReqStatus());
												else
													PreferenceWrapper.put(mUserId + "_req_" + mCard.targetId, mCard.getReqStatus());
											}
						}
						
					}
					else{
						if(reqStatus!=null&&reqStatus.equals("1")){
							mCard.setReqStatus(reqStatus);
						}else if(reqStatus!=null&&reqStatus.equals("0")){
							mCard.setReqStatus(reqStatus);
						}else if (TextUtils.isEmpty(mCard.cardID)){
							if("-1".equals(mCard.targetId))
								mCard.reqStatus = PreferenceWrapper.get(mUserId + "_req_" + mCard.cardID, "0");
							else
								mCard.reqStatus = PreferenceWrapper.get(mUserId + "_req_" + mCard.targetId, "0");
						}
					}
				
					// A contact already stored and opened from the nearby list hands back its
					// photo, name and reqstatus "2" and closes.
					if("true".equals(mCard.store)&&IS_ENTER_FROM_NEARBYACTIVITY){
						Intent data = new Intent();
						data.putExtra("pic", mCard.getPhotoRemotePath());
						data.putExtra("name", CardTool.getPersonCardName(mCard));
						data.putExtra("from", "contactdetail");
						data.putExtra("reqstatus", "2");
						setResult(RESULT_OK, data);
						finish();
					}
					if (recommend&&"false".equals(mCard.store)) {
						
						findViewById(R.id.nameandfield).setVisibility(View.GONE);
						
					}
					// Contacts not yet stored get the exchange bar. Update notices also show the
					// update hint and treat an empty reqStatus, "0" or "2" as not sent, while "1"
					// disables the button.
					if ("false".equals(mCard.getStore())) {
						((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
						if(mBundle.getBoolean("updatemessage",false)){
							((TextView) findViewById(R.id.condt_header)).setText(R.string.detail);
							findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
							findViewById(R.id.nameandfield).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.nameandfield)).setText("\n" + getString(R.string.add_get_update));
							findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
							btnIgnore.setText(R.string.button_ignore);
							btnAgree.setText(R.string.card_exchange);

							if (TextUtils.isEmpty(mCard.reqStatus) || mCard.reqStatus.equals("0")||mCard.reqStatus.equals("2")) {
								btnAgree.setText(R.string.card_exchange);
							} else if (mCard.reqStatus.equals("1")) {
								btnAgree.setText(R.string.exchangesended);
								btnAgree.setEnabled(false);
							}
						}else{
							findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
							findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(mCard.reqStatus) || mCard.reqStatus.equals("0")) {
								btnAgree.setText(R.string.card_exchange);
							} else if (mCard.reqStatus.equals("1")) {
								btnAgree.setText(R.string.exchangesended);
								btnAgree.setClickable(false);
								btnAgree.setEnabled(false);
							}
						}
					}
			}
		}
		// Every non-chat entry with a message marks mobile and phone as open; MessageHandleTask
		// sends both flags with the reply.
		if (mBundle.getInt("type") != MessageActivity.MESSAGETYPE_CHAT && message != null) {
			message.openMobile = true;
			message.openPhone = true;
		}
		if (mBundle.getBoolean("agree", false))
			mCard.setStore("true");

		if (!btnAddToContact.getText().toString().equals(getResources().getString(R.string.exchangesended))
				&& btnAgree.getText().toString().equals(getResources().getString(R.string.exchangesended))) {
		}

		// Draws the header from mCard or from the extras for every branch that did not return
		// early.
		initCardInfos();

	}

	/**
	 * Fetches one card from the server. The callback turns the reply into a Card for the current
	 * user and passes it to finishLoadCard, or passes null on failure so a toast appears; after
	 * either, a MainUpdateEvent asks the main screen to refresh.
	 */
	private void doGetCardRequest(String userId, String cardId) {
		HttpServiceHelper.getCard(getApplicationContext(), userId, cardId, new HttpRequestCallBack(this,true,true) {
			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				PellezoResponse responseData = (PellezoResponse) resultData;
				Card card = responseData.getData().getCard().toCard(mUserId);
				finishLoadCard(card);
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				finishLoadCard(null);
			}

			@Override
			public void onFinally() {
				super.onFinally();
				MainActivity.MainUpdateEvent event = new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI);
				EventBus.getDefault().post(event);
			}

		});
	}

	/**
	 * After the card detail screen returns OK, the card is reloaded by target; reqStatus "0"
	 * restores the exchange label and any other value, null included, disables the button. The
	 * super call runs for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_TO_CARD_DETAIL && resultCode == Activity.RESULT_OK) {
			mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
			if ("0".equals(mCard.reqStatus)) {
				btnAgree.setText(R.string.card_exchange);
			} else {
				btnAgree.setClickable(false);
				btnAgree.setText(getString(R.string.exchangesended));
				btnAgree.setEnabled(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears isAdded each time the screen resumes, so an accept done before leaving no longer
	 * mutes the handled toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isAdded=false;
	}

	/**
	 * Uses the stored card when it has a card id and the INIT_BY_TRANSE_VALUE extra is not set;
	 * otherwise the extras drive the header through setMessageByBundle. The stored path needs
	 * company and position to be non-null, since both are split before any check.
	 */
	private void initCardInfos() {

		boolean transValues = getIntent().getBooleanExtra(INIT_BY_TRANSE_VALUE, false);

		if (!TextUtils.isEmpty(mCard.getCardID()) && !transValues) {
			mCardDetail.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(mCard.getTargetId())&&!mCard.getTargetId().equals("-1")){
				mPhoto.setCard(mCard, 85, 85);
			}else{
				mPhoto.setImageResource(R.drawable.addgroup_item_icon);
			}
			// Photo source order is remote path, then local path with the full name, then the
			// clerk icon for target "0"; with none of these the earlier placeholder stays.
			if (!TextUtils.isEmpty(mCard.getPhotoRemotePath())) {
				mPhoto.setCard(mCard, 85, 85);
			} else if (!TextUtils.isEmpty(mCard.getPhotoLocalPath())) {
				mPhoto.setHeadImage(mCard.getPhotoLocalPath(), mCard.getAllName(), 85, 85);
			}else if ("0".equals(mCard.getTargetid())) {
				mPhoto.setImageResource(R.drawable.jv_clerk);
			}
			String[] companies = mCard.company.split("@@@", 2);
			String[] positions =  mCard.position.split("@@@", 2);

			mName.setText(mCard.lastName + mCard.firstName);
			
			mCompany.setMaxLines(2);
			mCompany.setText(companies[0]);
			mOccupation.setSingleLine(true);
			mOccupation.setText(positions[0]);
			
			try {
				// Layout rules: with both a Chinese and an English name, only one of position or
				// company shows on one line, position first. Without an English name both may
				// show, one line each when both exist, or two lines for the only one present. For
				// position "CEO" and company "" only the occupation row shows, up to two lines.
				if (!TextUtils.isEmpty(mCard.lastName+mCard.firstName)) {
					// card中文名存在
					mName.setVisibility(View.VISIBLE);
					mName.setText(mCard.lastName + mCard.firstName);

					if (!TextUtils.isEmpty(mCard.enLastName + mCard.enMiddleName + mCard.enFirstName)) {
						mEnName.setVisibility(View.VISIBLE);
						// Without a first name the English line is middle then last; otherwise it
						// is first, middle and last with single spaces, so first "Ann", middle ""
						// and last "Lee" give "Ann  Lee".
						if(TextUtils.isEmpty(mCard.enFirstName)){
							mEnName.setText(mCard.enMiddleName+" "+mCard.enLastName);
						}else{
							mEnName.setText(mCard.enFirstName + " " + mCard.enMiddleName + " "+ mCard.enLastName);
						}
						if (!TextUtils.isEmpty(positions[0])) {
							mOccupation.setVisibility(View.VISIBLE);
							mCompany.setVisibility(View.GONE);
							mOccupation.setText(positions[0]);
							mOccupation.setMaxLines(1);
						} else if (!TextUtils.isEmpty(companies[0])) {
							mOccupation.setVisibility(View.GONE);
							mCompany.setVisibility(View.VISIBLE);
							mCompany.setText(companies[0]);
							mCompany.setMaxLines(1);
						} else {
							mOccupation.setVisibility(View.GONE);
							mCompany.setVisibility(View.GONE);
						}
					} else {
						mEnName.setVisibility(View.GONE);

						if (!TextUtils.isEmpty(positions[0]) 
								&& TextUtils.isEmpty(companies[0])) {
							mOccupation.setVisibility(View.VISIBLE);
							mCompany.setVisibility(View.GONE);
							mOccupation.setText(positions[0]);
							mOccupation.setMaxLines(2);
						} else if (TextUtils.isEmpty(positions[0]) && !TextUtils.isEmpty(companies[0])) {
							mOccupation.setVisibility(View.GONE);
							mCompany.setVisibility(View.VISIBLE);
							mCompany.setText(companies[0]);
							mCompany.setMaxLines(2);
						} else if (!TextUtils.isEmpty(positions[0]) && !TextUtils.isEmpty(companies[0])) {
							mOccupation.setVisibility(View.VISIBLE);
							mCompany.setVisibility(View.VISIBLE);
							mOccupation.setText(positions[0]);
							mCompany.setText(companies[0]);
							mOccupation.setMaxLines(1);
							mCompany.setMaxLines(1);
						} else if (TextUtils.isEmpty(positions[0])
								&& TextUtils.isEmpty(companies[0])) {
							mOccupation.setVisibility(View.GONE);
							mCompany.setVisibility(View.GONE);
						}
					}
				} else {
					// No Chinese name: the name row is hidden, and the English name, position and
					// company follow the same rules as the no-English-name case above.
					mName.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(mCard.enLastName + mCard.enMiddleName + mCard.enFirstName)) {
						mEnName.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(mCard.enFirstName)){
							mEnName.setText(mCard.enMiddleName+" "+mCard.enLastName);
						}else{
							mEnName.setText(mCard.enFirstName + " " + mCard.enMiddleName + " "+ mCard.enLastName);
						}
					} else {
						mEnName.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(positions[0]) && TextUtils.isEmpty(companies[0])) {
						mOccupation.setVisibility(View.VISIBLE);
						mCompany.setVisibility(View.GONE);
						mOccupation.setText(positions[0]);
						mOccupation.setMaxLines(2);
					} else if (TextUtils.isEmpty(positions[0]) && !TextUtils.isEmpty(companies[0])) {
						mOccupation.setVisibility(View.GONE);
						mCompany.setVisibility(View.VISIBLE);
						mCompany.setText(companies[0]);
						mCompany.setMaxLines(2);
					} else if (!TextUtils.isEmpty(positions[0]) && !TextUtils.isEmpty(companies[0])) {
						mOccupation.setVisibility(View.VISIBLE);
						mCompany.setVisibility(View.VISIBLE);
						mOccupation.setText(positions[0]);
						mCompany.setText(companies[0]);
						mOccupation.setMaxLines(1);
						mCompany.setMaxLines(1);
					} else if (TextUtils.isEmpty(positions[0]) && TextUtils.isEmpty(companies[0])) {
						mOccupation.setVisibility(View.GONE);
						mCompany.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			setMessageByBundle(mBundle);
		}
	}

	/**
	 * 显示加载到的名片信息，card为空时提示请求失败
	 * @param card
	 */

	private void finishLoadCard(Card card) {
		// Dismisses the wait dialog and drops the reference so a later call does not dismiss it
		// twice.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		if (card == null) {
			ToastUtil.makeText(ContactDetailActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
		} else {
			mCard = card;
			String[] companies, positions;
			// Null name parts count as empty, so lastName "Li" with firstName null shows "Li";
			// when both are empty the card's combined name is shown instead.
			String fullName = (card.lastName == null ? "" : card.lastName) + (card.firstName == null ? "" : card.firstName);
			mName.setText(TextUtils.isEmpty(fullName)?card.name: fullName);
			if (card.position != null) {
				positions = card.position.split("@@@", 2);
				mOccupation.setText(positions[0]);
			} else {
				mOccupation.setText("");
			}

			if (card.company != null) {
				companies = card.company.split("@@@", 2);
				mCompany.setText(companies[0]);
			} else {
				mCompany.setText("");
			}
			if(!TextUtils.isEmpty(mCard.getTargetId())&&!mCard.getTargetId().equals("-1")){
				
				mPhoto.setImageResource(R.drawable.d_touxiang);
			}else{
				
				mPhoto.setImageResource(R.drawable.addgroup_item_icon);
			}
			mPhoto.setCard(mCard, 85, 85);
			
		}
	}

	/**
	 * Runs before initData on every start. Entries from a recommendation or the collect-me list
	 * open CardDetailNewActivity once the contact is stored; contact requests whose sender is
	 * already stored open CardDetailActivity, remove the local swap messages from that sender and
	 * close. initData still runs afterwards, then the isReq extra and, for recommendations, the
	 * server status can override the agree button.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String from = mBundle.getString("from");
		boolean fromrmd = mBundle.getBoolean("fromrecommend", false);
		if (fromrmd || (!TextUtils.isEmpty(from) && from.equals("ContactAddFromCollectMeActivity"))) {
			mCard.setTargetId(mBundle.getString("targetId"));
			mCard.setUserID(mBundle.getString("userId"));
			mCard = Cards.queryCard(this, "userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
			// Calls equals on the stored flag directly, so the query must yield a card whose store
			// is set.
			if (mCard.getStore().equals("true")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardId", mCard.getCardID());
				bundle.putString("userId", mCard.getUserID());
				bundle.putString("store", "true");
				bundle.putString("getPrivacy", "0");
				bundle.putString("targetId", "0");
				bundle.putString("actType", "1");
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),CardDetailNewActivity.class);
				startActivityForResult(intent, REQUEST_CODE_TO_CARD_DETAIL);
				finish();
			}
		}
		if (mBundle.getInt("type") == MessageActivity.MESSAGETYPE_REQUEST) {
			Card card = Cards.queryCard(this, "userid=" + mUserId + " AND targetId=" + mBundle.getString("targetId"));
			if (card != null && "true".equals(card.store)) {
				mCard.setCardID(card.cardID);
				mCard.setTargetId(mBundle.getString("targetId"));
				mCard.setUserID(mUserId);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardId", mCard.getCardID());
				bundle.putString("userId", mCard.getUserID());
				bundle.putString("store", "true");
				bundle.putString("getPrivacy", "0");
				bundle.putString("targetId", "0");
				bundle.putString("actType", "1");
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), CardDetailActivity.class);
				startActivityForResult(intent, REQUEST_CODE_TO_CARD_DETAIL);
				// Where clause for the local swap-card messages from this sender, for example
				// userid=12 and type=<swap type> AND sourceId='56'.
				String whereString = "userid=" + mUserId + " and "
						+ "type=" + JwMessage.TYPE_SWAP_CARD + " AND "
						+ "sourceId='" + mCard.targetId + "'";
				JwMessages.deleteMessage(mContext, whereString, null);
				MessageActivity.sDeleReq(mCard.targetId);
				finish();
			}
		}
		initData();
		// isReq "true" forces the sent state and "false" re-enables exchange; any other value
		// leaves what initData set.
		String isReq = mBundle.getString("isReq");
		if(!TextUtils.isEmpty(isReq)&&isReq.equals("true")){
			btnAgree.setClickable(false);
			btnAgree.setText(getString(R.string.exchangesended));
			btnAgree.setEnabled(false);
		} else if(!TextUtils.isEmpty(isReq)&&isReq.equals("false")){
			btnAgree.setText(R.string.card_exchange);
			btnAgree.setClickable(true);
			btnAgree.setEnabled(true);
		}

		if (fromrmd) {
			refreshStatusFromRmd();
		}
	}
 
	/**
	 * Only statuses 2 and 5 from the extras trigger a server check; other values leave the button
	 * alone. The server's reqStatus is saved under userId_req_sourceId, the key initData reads,
	 * and a "0" re-enables the exchange button.
	 */
	private void refreshStatusFromRmd(){
		int status=mBundle.getInt("status", -1);
		message = (MessageActivity.MyJwMessage) mBundle.getSerializable("msg");
		if(status==2||status==5)
		HttpServiceHelper.getCardStatus(mContext, mUserId, message.sourceId, new HttpRequestCallBack(mContext, false,false){
		
			@Override
			public void onSuccessReceive(BaseResponse resultData){
					if (resultData instanceof PellezoResponse) {
						PellezoResponse castedResultData = (PellezoResponse) resultData;
						String statusFromServer = castedResultData.getData().getReqStatus();
						
						if("0".equals(statusFromServer)){
							btnAgree.setText(R.string.card_exchange);
							btnAgree.setClickable(true);
							btnAgree.setEnabled(true);
						}
						PreferenceWrapper.put(mUserId + "_req_" + message.sourceId, statusFromServer);
						PreferenceWrapper.commit();
					}
			}
		
		});
	}
	
	/**
	 * Header from the extras only: name, pos, cmp, picpath and targetId. The photo placeholder
	 * follows targetId ("0" clerk, "-1" group, any other the default avatar); without a card id
	 * the picpath extra is also copied into mCard so a later result intent can carry it.
	 */
	private void setMessageByBundle(Bundle bundle) {

		if (TextUtils.isEmpty(mCard.getCardID())) {
			mCardDetail.setVisibility(View.GONE);
		} else {
			mCardDetail.setVisibility(View.GONE);
		}

		String targetid = bundle.getString("targetId");
		if ("0".equals(targetid)) {
			mPhoto.setImageResource(R.drawable.jv_clerk);
		} else if ("-1".equals(targetid)) {
			mPhoto.setImageResource(R.drawable.addgroup_item_icon);
		} else {
			mPhoto.setImageResource(R.drawable.d_touxiang);
		}

		if (TextUtils.isEmpty(mCard.getCardID())) {
			if (!"-1".equals(targetid)&&!"0".equals(targetid))			
				mPhoto.setHeadImage(bundle.getString("picpath"), bundle.getString("name"), 85, 85);
			mCard.setPhotoRemotePath(bundle.getString("picpath"));

		} else {
			if (!TextUtils.isEmpty(mCard.getPhotoRemotePath())) {
				mPhoto.setCard(mCard, 85, 85);
			} else if (!TextUtils.isEmpty(mCard.getPhotoLocalPath())) {
				mPhoto.setHeadImage(mCard.getPhotoLocalPath(), bundle.getString("name"), 85, 85);
			} else if ("0".equals(mCard.getTargetid())) {
				mPhoto.setImageResource(R.drawable.jv_clerk);
			}
		}

		String pos = bundle.getString("pos");
		String cmp = bundle.getString("cmp");
		mCompany.setMaxLines(2);
		mCompany.setText(cmp);
		mOccupation.setSingleLine(true);
		mOccupation.setText(pos);

		if (!TextUtils.isEmpty(bundle.getString("name"))) {
			mName.setVisibility(View.VISIBLE);
			mName.setText(bundle.getString("name"));
			mEnName.setVisibility(View.GONE);

		} else {
			mName.setVisibility(View.GONE);
			mEnName.setVisibility(View.GONE);
		}

		// Same visibility rules as initCardInfos; values are split on "@@@" only when they contain
		// it, so "Sales" stays "Sales" and "Sales@@@Marketing" shows "Sales".
		String firstPos = null, firstCmp = null;
		if (!TextUtils.isEmpty(pos) && TextUtils.isEmpty(cmp)) {
			firstPos = pos;
			if (pos.indexOf("@@@") != -1)
				firstPos = pos.split("@@@", 2)[0];
			mOccupation.setVisibility(View.VISIBLE);
			mCompany.setVisibility(View.GONE);
			mOccupation.setText(firstPos);
			mOccupation.setMaxLines(2);
		} else if (TextUtils.isEmpty(pos) && !TextUtils.isEmpty(cmp)) {
			firstCmp = cmp;
			if (cmp.indexOf("@@@") != -1)
				firstCmp = cmp.split("@@@", 2)[0];
			mOccupation.setVisibility(View.GONE);
			mCompany.setVisibility(View.VISIBLE);

			mCompany.setText(firstCmp);
			mCompany.setMaxLines(2);
		} else if (!TextUtils.isEmpty(pos) && !TextUtils.isEmpty(cmp)) {
			mOccupation.setVisibility(View.VISIBLE);
			mCompany.setVisibility(View.VISIBLE);

			firstPos = pos;
			if (pos.indexOf("@@@") != -1)
				firstPos = pos.split("@@@", 2)[0];
			mOccupation.setText(firstPos);

			firstCmp = cmp;
			if (cmp.indexOf("@@@") != -1)
				firstCmp = cmp.split("@@@", 2)[0];
			mCompany.setText(firstCmp);
			mOccupation.setMaxLines(1);
			mCompany.setMaxLines(1);
		} else if (TextUtils.isEmpty(pos) && TextUtils.isEmpty(cmp)) {
			mOccupation.setVisibility(View.GONE);
			mCompany.setVisibility(View.GONE);
		}

	}

	/**
	 * Blocking card fetch on a worker thread: posts userId and cardId to the get-card endpoint and
	 * parses the JSON card when the response status is "0"; any exception yields null.
	 * onPostExecute shows the exchange buttons and a toast only for a card with a target other
	 * than "-1" that is not stored and has a name, company and position.
	 */
	class GetCardTask extends AsyncTask<String, Object, Card> {

		@Override
		protected Card doInBackground(String... params) {
			Card card = null;
			try {
				String userId = params[0];
				String cardId = params[1];

				HashMap<String, String> getCardMap = new HashMap<String, String>();
				getCardMap.put("userId", userId);
				getCardMap.put("cardId", cardId);
				CardService netInterface = new CardService(SysConstants.REQUEST_GET_CARD, getCardMap, "POST", "JSON");
				if (netInterface.getResponseStatus().equals("0")) {
					JSONObject bjsonObject = new JSONObject(netInterface.getCard());
					card = Card.obtainCardFromJSONObject(bjsonObject, userId);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return card;
		}

		@Override
		protected void onPostExecute(Card result) {
			try {
				if (result!=null&&!"-1".equals(result.targetId)&&!Boolean.valueOf(result.store)&&!TextUtils.isEmpty(result.name)&&!TextUtils.isEmpty(result.company)&&!TextUtils.isEmpty(result.position)) {
					ToastUtil.showMessage(ContactDetailActivity.this, getString(R.string.target_is_card_user));
					mCardDetail.setVisibility(View.GONE);
					findViewById(R.id.more_LinearLayout).setVisibility(View.GONE);
					findViewById(R.id.invite_layout).setVisibility(View.GONE);
					findViewById(R.id.button_RelativeLayout).setVisibility(View.VISIBLE);
					btnAgree.setText(R.string.card_exchange);
					btnIgnore.setText(R.string.button_ignore);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Exchange entry point. Login mode "5" sends the user to log in; an incomplete own card opens
	 * the compile prompt; from the nearby list with isHide 0 only a toast appears; otherwise
	 * ExchangeCardTask sends the userId and targetId extras with the refer tag from returnRefer.
	 */
	private void setButtonClick() {
		if(PreferenceWrapper.get("loginMode","0").equals("5")){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else if (Tool.isMycardComplete()) {
			if (IS_ENTER_FROM_NEARBYACTIVITY && isHide == 0) {
				ToastUtil.showMessage(this, getString(R.string.hide_closed_dialog));
			} else {
				exchangeCardTask = new ExchangeCardTask(this);
				exchangeCardTask.customExecute(mBundle.getString("userId"), mBundle.getString("targetId"), returnRefer());
				DebugLog.logd(this.getClass().getSimpleName(), "ExchangeCardTask ... ");
			}
		}
		else {
			// 提示去完善名片
			Common.createGotoCompileDialog(this);
		}
	}

	/**
	 * Ignore-button fallback for other entries: a reqStatus of "1" only reports that the request
	 * was sent; otherwise a confirm dialog offers the exchange and checks the own card again when
	 * confirmed.
	 */
	private void setChatButtonClick() {
		if (mCard.reqStatus.equals("1")) {
			ToastUtil.showSucceeImageToast(ContactDetailActivity.this, getString(R.string.hasbeensent));
		} else {
			new JwAlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.asktoadd))
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.card_exchange), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							if (Tool.isMycardComplete()) {
								exchangeCardTask = new ExchangeCardTask(
										ContactDetailActivity.this);
								exchangeCardTask.customExecute(
												mBundle.getString("userId"), mBundle.getString("targetId"),
												returnRefer());
							} else {
								// 提示去完善名片
								Common.createGotoCompileDialog(ContactDetailActivity.this);
							}
						}
					}).show();
		}
	}

	/**
	 * Copies name, comp and occu from a handler message bundle into the header; the company may
	 * wrap to two lines, the occupation stays on one.
	 */
	private void updateContact(Bundle bundle) {
		mName.setText(bundle.getString("name"));
		
		mCompany.setMaxLines(2);
		mCompany.setText(bundle.getString("comp"));
		mOccupation.setSingleLine(true);
		mOccupation.setText(bundle.getString("occu"));
	}

	/**
	 * Finishes a request reply on the main thread. A success with a card either opens the card
	 * detail and closes (accept) or toasts (ignore); both then delete the local message and post
	 * "remove_req_messages" on EventBus. An accept answered with NO_USER_CARD, MISSING_CARDINFO or
	 * 112 shows the complete-info dialog, other accept failures show the server text, and a failed
	 * ignore still deletes the message and closes.
	 */
	private void onMessageHandleCompleted(String opt, ResponseDataBean result) {
		if (result == null) {
			ToastUtil.showMessage(this, getString(R.string.request_failed));

		} else if (result.getStatus() == ResponseStatusCode.SUCCESS && result.card != null) {

			if (opt.equals("1")) {
				isAdded=true;
				Intent intent = new Intent(mContext, CardDetailActivity.class);
				intent.putExtra("cardId", mCard.getCardID());
				intent.putExtra("userId", mCard.getUserID());
				// The collected count must be empty or numeric: "" passes 0 and "3" passes 3.
				intent.putExtra("fcount",TextUtils.isEmpty(mCard.collected)?0:Integer.valueOf(mCard.collected).intValue());
				intent.putExtra("actType", "1");
				startActivityForResult(intent, REQUEST_CODE_TO_CARD_DETAIL);
				finish();
			} else if (opt.equals("2")) {
				ToastUtil.makeText(this, getString(R.string.ignored), Toast.LENGTH_SHORT).show();
			}
			JwMessages.deleteMessage(this, "id=?", new String[] { message.msg_id });
			EventBus.getDefault().post("remove_req_messages");

		} else if (opt.equals("1") && (result.getStatus() == ResponseStatusCode.NO_USER_CARD
				|| result.getStatus() == ResponseStatusCode.MISSING_CARDINFO || result.getStatus() == Integer.parseInt("112"))) {
			mReponse = result;
			if (!ContactDetailActivity.this.isFinishing())
				showDialog(DIALOG_COMPLETE_INFO);
		} else if (opt.equals("1")) {
			ToastUtil.showMessage(getApplicationContext(), result.getMessage());
		} else {
			ToastUtil.makeText(this, getString(R.string.ignored), Toast.LENGTH_SHORT).show();
			JwMessages.deleteMessage(this, "id=?", new String[] { message.msg_id });
			EventBus.getDefault().post("remove_req_messages");
			finish();
		}
	}

	

	/**
	 * Holds the views of one list row: an image and four text fields.
	 */
	static class ViewHolder {
		WebImageView mImage;
		TextView mName;
		TextView mCount;
		TextView mTime;
		TextView mContent;
	}

	/**
	 * Main-thread receiver for work finished elsewhere: what 0 refreshes the header texts, 2
	 * reloads after an accept, 3 shows a fetched card from msg.obj, and 4 reports the
	 * update-message reply from handleUpdateMessage.
	 */
	public class ContactsHandler extends Handler {
		
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_WHAT_UPDATE_CONTACT_INFO:
				Bundle data = msg.getData();
				updateContact(data);
				break;
			// initData runs before the agree flag is cleared, so it still reads whatever agree
			// value the extras hold and keeps the card id just set; only later passes see false.
			case 2: {
					
					if (mWaitDialog != null) {
						mWaitDialog.dismiss();
						mWaitDialog = null;
					}
					Card card = Cards.queryCard(mContext, "userid=" + mBundle.getString("userId") + " AND targetId=" + mBundle.getString("targetId"));
					mCard.setCardID(card.cardID);
					initData();
					mBundle.putBoolean("agree", false);
				}
				break;

			case 3: {
				finishLoadCard((Card)msg.obj);
			}
				break;
			case 4:
				Bundle b = msg.getData();
				if (b != null) {
					// On success the update message is deleted, and the tab badge is recomputed as
					// offline unread plus system unread, where system uses the non-recommend count
					// once the _del_rmd preference is not "0"; for example "3" and "2" give 5.
					// Accepting locks the exchange buttons; ignoring closes the screen.
					if (b.getBoolean("success")) {
						String sequence = mBundle.getString("msgid");
						MessageActivity.deleUpdateMsgFromCS(mContext, mUserId, mCard.targetId, sequence);
						
						String offlineCount = DaoBase.queryUnReadCount(mUserId, null);
						String systemCount = "0";
						
						String s = PreferenceWrapper.get(mUserId + "_del_rmd", "0");
						if ("0".equals(s))
							systemCount = DaoBase.queryUnReadMessageCount(mUserId);
						else
							systemCount = DaoBase.queryUnReadNotRecommendMessageCount(mUserId);
						// Both counts come back as strings and must parse as integers.
						int count = Integer.valueOf(offlineCount) + Integer.valueOf(systemCount);
						
						NavigatTabActivity.setMessage(count);

						MessageActivity.sDeleteUpdateMessage(mCard.getTargetId());
						ToastUtil.showSucceeImageToast(mContext, b.getBoolean("opt") ? getResources().getString(R.string.myrequestfinish) : getResources().getString(R.string.ignored));
						if (b.getBoolean("opt")) {
							disableAddToContactButton();
						} else {
							finish();
						}
					} else {
						// A failure shows the thread's error text, or the generic send-failed text
						// when it is empty.
						ToastUtil.showMessage(mContext,TextUtils.isEmpty(b.getString("error")) ? getResources().getString(R.string.sendfail) : b.getString("error"));
					}
				} else {
					ToastUtil.showMessage(mContext, getResources().getString(R.string.sendfail));
				}
				// The wait dialog is dismissed on every outcome of this case.
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				break;
			}
		}
		
	}

	/**
	 * Chooses the refer tag sent with an exchange: the recommend extra first, then the nearby
	 * flag, else the new-card tag; a null bundle also gives the new-card tag.
	 */
	private String returnRefer() {
		return mBundle != null ? mBundle.getBoolean("recommend", false) ? Refer.RecommendDetailViewCtrl
				: IS_ENTER_FROM_NEARBYACTIVITY ? Refer.NearDetailViewCtrl
						: Refer.MyNewCardViewCtrl : Refer.MyNewCardViewCtrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.condt_btnReturn:
			// Prefers the stored row when it has a card id so the caller gets current details; a
			// failed lookup keeps mCard. The result carries pic, name, title, company and
			// reqstatus, matching onKeyDown and addFinish.
			Card storedCard = null;
			try {
				storedCard = Cards.queryCard(ContactDetailActivity.this, "userid=" + mCard.getUserID() + " AND targetId="+ mCard.getTargetId());
				if (storedCard != null && !TextUtils.isEmpty(storedCard.cardID)) {
					mCard = storedCard;
				}
			} catch (Exception e) {
			}

			Intent data = new Intent();
			data.putExtra("pic", mCard.getPhotoRemotePath());
			data.putExtra("name", CardTool.getPersonCardName(mCard));
			data.putExtra("title", mCard.getPosition());
			data.putExtra("company", mCard.getCompany());
			data.putExtra("reqstatus",mCard.getReqStatus());
			data.putExtra("from", "contactdetail");
			setResult(RESULT_OK, data);
			finish();
			break;

		case R.id.condt_photo:
			// Card-matched entries ignore photo taps.
			if (messageType == MessageActivity.MESSAGETYPE_NOTICE_CARD_MATCHED) {
				return;
			}
			// 大图显示
			if (Tool.hasInternet(this)) {
				String photoUrl = "";
				String userId = "";
				String cardId = "";
				// Requests take the photo URL and ids from the extras; other entries use the
				// message's source photo or else the card's remote path, and none for a "-1"
				// target. The viewer opens only for a non-empty URL, with the message sourceId, or
				// "-1" without a message, and the card id.
				if (messageType == MessageActivity.MESSAGETYPE_REQUEST) {
					photoUrl = mBundle.getString("picurl");
					userId = mBundle.getString("userId");
					cardId = mBundle.getString("cardId");
				}else{
					if (!"-1".equals(mCard.targetId)) {
						if (message != null) {
							photoUrl = message.sourcePhoto;
						} else {
							photoUrl = mCard.getPhotoRemotePath();
						}
					}
					userId = mCard.getUserID();
					cardId = mCard.getCardID();
				}
				DebugLog.loge("messageType:"+messageType+",photoUrl:"+photoUrl+",userId:"+userId+",cardId:"+cardId+",imageID:" +mCard.getImageID());
				if(!TextUtils.isEmpty(photoUrl)){
					PhotoViewActivity.start(this,photoUrl, message!=null?message.sourceId:"-1",cardId);
				}
			}else{
				ToastUtil.showImageToast(mContext, mContext.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			}
			
			break;
		case R.id.RL_card_detail:
			Intent intent = new Intent(mContext, CardDetailActivity.class);
			// Only a card found by card id opens the detail; a card flagged new ("1") is first set
			// to "0" in memory and in the database, and a MainUpdateEvent refreshes the main
			// screen.
			Card mcard = Cards.queryCardByCardid(ContactDetailActivity.this, mUserId, mCard.cardID);
			if (mcard!=null) {
				if ("1".equals(mcard.getIsnew())) {
					mcard.setIsnew("0");
					Cards.updateCardNewState(mContext, mcard.getCardID(), mUserId, mcard.getSync()+"", "0");
					MainActivity.MainUpdateEvent eventup=new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI);
					EventBus.getDefault().post(eventup);
				}
				intent.putExtra("cardId", mCard.getCardID());
				intent.putExtra("userId", mCard.getUserID());
				intent.putExtra("fcount", TextUtils.isEmpty(mCard.collected)?0:Integer.valueOf(mCard.collected).intValue());
				intent.putExtra("actType", "1");
				startActivityForResult(intent, REQUEST_CODE_TO_CARD_DETAIL);
			}
			
			break;
		case R.id.invite:
			// Sends an SMS invite for the card id; on success the add button is locked with the
			// sent label and the preference userId_req_cardId becomes "1", which initData reads on
			// later visits.
			HttpServiceHelper.inviteCardBySMS(mContext, mUserId, mBundle.getString("cardId"), new HttpRequestCallBack(mContext,true,false) {

				public void onSuccessReceive(BaseResponse resultData) {
					btnAddToContact.setClickable(false);
					disMissDialog();
					btnAddToContact.setText(R.string.status_invite_sended);
					PreferenceWrapper.put(mUserId + "_req_" + mBundle.getString("cardId"), "1");
					PreferenceWrapper.commit();
				}

				public void onFailureReceive(BaseResponse resultData) {
					onNetWorkInvalid();
				}
			});
			break;
		case R.id.contd_chat:
			// 进入聊天界面
			Intent chatIntent = new Intent(mContext, ChatActivity.class);
			Bundle bundle = new Bundle();
			// Passes the target id, display name, photo URL and card id to the chat screen; after
			// an accepted request this screen also closes.
			bundle.putString("targetid", mCard.getTargetId());
			bundle.putString("name", CardTool.getPersonCardName(mCard));
			bundle.putString("otherphotourl", mCard.getPhotoRemotePath());
			bundle.putString("cardId", mCard.getCardID());
			chatIntent.putExtras(bundle);
			startActivity(chatIntent);
			if (agree)
				finish();
			break;
		case R.id.contd_sms:
			// 发邮件
			if (TextUtils.isEmpty(mCard.email)) {
				new JwAlertDialog.Builder(mContext).setTitle(R.string.prompt).setMessage(R.string.nosmsnum)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			} else {
				try {
					// Opens a mail composer through a mailto URI; if startActivity throws, for
					// example when no app handles ACTION_SENDTO, a toast says mail is unavailable.
					Uri uri = Uri.parse("mailto:" + mCard.email);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				} catch (Exception e) {
					ToastUtil.makeText(mContext, getString(R.string.noemailfunc), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_agree:
			// 从聊天界面进入时直接发送好友请求，否则按交换名片处理
			if (ChatActivity.class.toString().equals(getIntentString("from"))) {

				// The friend request goes through YNController with the callback name
				// "onSwapSuccess" and the target id; a cancelable wait dialog stays up until
				// onSwapSuccess dismisses it.
				YNController mController = new YNController(this);
				mController.sendMessage("onSwapSuccess", R.array.jw_send_friends_request, new String[] { mCard.getTargetId() });
				mWaitDialog = ProgressDialog.show(mContext, "", getString(R.string.later), true, true);
				mWaitDialog.show();
				break;
			} 
			
		// Also reached from btn_agree by fall-through when the screen was not opened from chat, so
		// both buttons share these checks. Fast double taps and a missing network stop here
		// without logging.
		case R.id.btn_update_add:
			if (Tool.isFastDoubleClick()) {
				return;
			}
			if (!Tool.hasInternet(getApplicationContext())) {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
				return;
			}
			if (messageType == MessageActivity.MESSAGETYPE_REQUEST) {
				if(PreferenceWrapper.get("loginMode","0").equals("5")){
					startActivity(new Intent(this, LoginActivity.class));
				}else {
					// Loads the own card from the database when its id is still empty, setting its
					// user id from the extras first, so the completeness check below has data.
					if(TextUtils.isEmpty(JwApplication.getMyCard().cardID)){
						JwApplication.getMyCard().userID=mBundle.getString("userId");
						Cards.queryMycard(this, JwApplication.getMyCard());
					}
					// Accepts with action "1" only when the own card is complete.
					if (Tool.isMycardComplete()) {
						handleRequest("1", message);
					} else {// 提示去完善名片
						Common.createGotoCompileDialog(this);
					}
				}
				
			} else if (mBundle.getBoolean("updatemessage", false)) {
				//-updatemessage 连名片交换
				handleUpdateMessage(true);
			} else if ("-1".equals(mCard.targetId)) { // 如果没有名片，点击“邀请”按钮
				// On success the agree button shows the sent label and the preference keyed by the
				// card id becomes "1", as in the invite case.
				HttpServiceHelper.inviteCardBySMS(mContext, mUserId, mBundle.getString("cardId"), new HttpRequestCallBack(mContext,true,false) {

					public void onSuccessReceive(BaseResponse resultData) {
						btnAgree.setClickable(false);
						disMissDialog();
						btnAgree.setText(R.string.status_invite_sended);
						PreferenceWrapper.put(mUserId + "_req_" + mBundle.getString("cardId"), "1");
						PreferenceWrapper.commit();
					}

					public void onFailureReceive(BaseResponse resultData) {
						onNetWorkInvalid();
					}
				});

			} else {
				setButtonClick();
			}
			// Logs the click with Behaviour for every path that passed the double-tap and network
			// checks.
			Behaviour.addAction("7011", mContext);
			break;
		case R.id.btn_ignore:
			if (Tool.isFastDoubleClick()) {
				return;
			}
			// Requests reply with action "2", update notices and card-matched entries reply to the
			// update with false, has-card entries delete the message on the server, and any other
			// entry falls back to the exchange prompt.
			if (messageType == MessageActivity.MESSAGETYPE_REQUEST) {
				if(PreferenceWrapper.get("loginMode","0").equals("5")){
					startActivity(new Intent(this, LoginActivity.class));
				}else {
					handleRequest("2", message);
				}
				
				Behaviour.addAction("7012", mContext);
			} else if (mBundle.getBoolean("updatemessage", false) || messageType == MessageActivity.MESSAGETYPE_NOTICE_CARD_MATCHED) {
				// -updatemessage未交换
				handleUpdateMessage(false);
			} else if (messageType == MessageActivity.MESSAGETYPE_HASCARD) {
				// A still-running delete is cancelled before a new one starts, so only the latest
				// task reaches onPostExecute.
				if (mDeleteTask != null && mDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
					mDeleteTask.cancel(true);
				}
				mUpdateDialog = ProgressDialog.show(mContext, "", getString(R.string.rev_handle), true, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", mUserId);
				map.put("ids", message.msg_id);
				mDeleteTask = new MessageDeleteTask(this);
				mDeleteTask.customExecute(map);

			} else {
				
				setChatButtonClick();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Replies to a card-update notice with reply true (exchange) or false (ignore). Exchanging
	 * with an incomplete own card opens the warm prompt instead. The network call runs on a plain
	 * thread and reports through handler with what 4, carrying opt, success and any error text.
	 */
	private void handleUpdateMessage(boolean reply) {
		if (!Tool.hasInternet(this)) {
			ToastUtil.showImageToast(mContext, mContext.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
		} else {

			if (reply && !Tool.isMycardComplete()) {
				showDialog();
			} else {
				mWaitDialog = ProgressDialog.show(mContext, "", getString(R.string.later), true, true);
				mWaitDialog.show();
				new Thread() {

					@Override
					public void run() {
						boolean success = false;
						String errorMsg = "";
						try {
							// The sequence of the stored update message for this target is
							// required; when none exists no request is sent and the reply counts
							// as failed with an empty error.
							String seq = JwMessages.queryUpdateMessageSeq(mContext, mUserId, mCard.getTargetId());
							if (seq != null) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("userId", mCard.getUserID());
								map.put("targetId", mCard.getTargetId());
								map.put("seq", seq);
								map.put("reply", reply ? "true" : "false");
								CardService netInterface = new CardService(SysConstants.REQUEST_HANDLE_UPDATEMSG, map, "POST", "JSON");
								// A transport error wins over the response status; only status "0"
								// counts as success.
								if (netInterface.getError() != null) {
									errorMsg = netInterface.getError();
								} else {
									if ("0".equals(netInterface.getResponseStatus())) {
										success = true;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putBoolean("opt", reply);
						bundle.putBoolean("success", success);
						if (!success) {
							bundle.putString("error", errorMsg);
						} else {
							// On success the sent state is stored in memory and in the Cards table
							// before the handler runs.
							mCard.setReqStatus("1");
							Cards.updateCardReqStatus(mContext, mCard);
						}
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				}.start();
			}
		}
	}

	/**
	 * Packs the user id extra, the message and the action code for MessageHandleTask and starts
	 * it.
	 */
	private void handleRequest(String action, MessageActivity.MyJwMessage message) {
		Bundle data = new Bundle();
		data.putString("userid", mBundle.getString("userId"));
		data.putSerializable("message", message);
		data.putString("action", action);
		mhTask = new MessageHandleTask(this);
		mhTask.execute(new Bundle[] { data });
	}

	/**
	 * Sends the reply to a contact request. The context is held weakly; onPreExecute only shows a
	 * toast or the progress dialog and does not stop the task.
	 */
	class MessageHandleTask extends AsyncTask<Bundle, Void, ResponseDataBean> {
		WeakReference<Context> mRef;
		String mAction;

		public MessageHandleTask(Context context) {
			mRef = new WeakReference<Context>(context);
		}

		@Override
		protected void onPreExecute() {
			if (!Tool.hasInternet(mRef.get())) {
				ToastUtil.showImageToast(mRef.get(), mRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, 2);
			} else {
				if (mDialog == null) {
					mDialog = ProgressDialog.show(mRef.get(), "", getString(R.string.rev_handle), true, true);
				} else {
					Tool.showDialog(ContactDetailActivity.this, mDialog);
				}
			}
		}

		@Override
		protected ResponseDataBean doInBackground(Bundle... params) {

			Bundle bundle = params[0];
			MessageActivity.MyJwMessage message = (MessageActivity.MyJwMessage) bundle.getSerializable("message");
			mAction = bundle.getString("action");
			String userId = bundle.getString("userid");
			String opt, openMobile, openPhone, messageId;
			// opt is "true" only for action "1"; openMobile and openPhone come from the message
			// flags set in initData.
			opt = String.valueOf(mAction.equals("1"));
			openMobile = String.valueOf(message.openMobile);
			openPhone = String.valueOf(message.openPhone);
			messageId = message.msg_id;
			ResponseDataBean result = MessageRequest.ResponseSwapCard(mRef.get(), userId, messageId, opt, openMobile, openPhone);
			// A successful accept that returns a card sets agree and replaces mCard from the
			// worker thread, before onPostExecute reads them.
			if (result != null && result.getStatus() == 0 && mAction.equals("1") && result.card != null) {
				agree = true;
				mCard = result.card;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseDataBean result) {
			// The dialog is dismissed first, then the reply is sorted: null shows a network toast,
			// MISSING_CARDINFO or 112 shows the complete-info dialog, status 30 takes its own
			// path, and other non-success codes show the network toast.
			Tool.dismissDialog(ContactDetailActivity.this, mDialog);
			if (result == null) {
				// 失败
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
				return;
			} else if (result.getStatus() == ResponseStatusCode.MISSING_CARDINFO || result.getStatus()==Integer.parseInt("112")) {
				if (!ContactDetailActivity.this.isFinishing())
					showDialog(DIALOG_COMPLETE_INFO);
				return;
			} else if (result.getStatus() == 30) {
				if(mAction != "2"){
					if(!isAdded)
					ToastUtil.showMessage(mContext, getString(R.string.has_been_handled));
					JwMessages.deleteMessage(mContext, "id=?",
							new String[] { message.msg_id });
					EventBus.getDefault().post("remove_req_messages");
					finish();
					return;
				}
				// When a stored card exists for the target, its detail opens, clearing its new
				// flag first, and the local message is deleted; without a stored card control
				// continues to the shared completion below.
				Card card = Cards.queryCardByTargetId(mContext, mUserId, mCard.targetId);
				Intent intent = new Intent(mContext,  CardDetailActivity.class);
				if (card!=null) {
					if ("1".equals(card.getIsnew())) {
						card.setIsnew("0");
						Cards.updateCardNewState(mContext, card.getCardID(), mUserId, card.getSync()+"", "0");
						MainActivity.MainUpdateEvent eventup=new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI);
						EventBus.getDefault().post(eventup);
					}
					intent.putExtra("cardId", card.getCardID());
					intent.putExtra("userId", card.getUserID());
					intent.putExtra("fcount", TextUtils.isEmpty(mCard.collected)?0:Integer.valueOf(mCard.collected).intValue());
					intent.putExtra("actType", "1");
					startActivityForResult(intent, REQUEST_CODE_TO_CARD_DETAIL);
					ToastUtil.showMessage(mContext, getString(R.string.has_been_handled));
					JwMessages.deleteMessage(mContext, "id=?",
							new String[] { message.msg_id });
					EventBus.getDefault().post("remove_req_messages");
					return;
				}
			} else if (result.getStatus() != ResponseStatusCode.SUCCESS) {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
				return;
			}
			if (result != null && result.getStatus() == ResponseStatusCode.SUCCESS && mAction == "2") {
				btnAddToContact.setVisibility(View.GONE);
				btnAgree.setVisibility(View.GONE);
			}
			// Shared completion; an ignore reply then also closes this screen.
			onMessageHandleCompleted(mAction, result);
			if(!TextUtils.isEmpty(mAction)&&mAction.equals("2")){
				finish();
			}
		}
	}

	/**
	 * Deletes the message on the server for the has-card ignore path.
	 */
	class MessageDeleteTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {

		WeakReference<Activity> mRef;

		public MessageDeleteTask(Activity context) {
			mRef = new WeakReference<Activity>(context);
		}

		/**
		 * Starts the task only with network; without it the progress dialog is dismissed and a
		 * toast shown.
		 */
		public void customExecute(HashMap<String, String> params) {
			if (!Tool.hasInternet(mRef.get())) {
				if (mUpdateDialog != null)
					mUpdateDialog.dismiss();
				ToastUtil.showImageToast(mRef.get(), mRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected Boolean doInBackground(HashMap<String, String>... params) {
			boolean result = false;
			NetworkCenter netInterface = new NetworkCenter(SysConstants.REQUEST_DEL_MSG_NEW, params[0], "POST", "JSON");
			// Success needs HTTP 200 and response status "0".
			if (netInterface.getStatusCode() == 200 && "0".equals(netInterface.getResponseStatus())) {
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing happens when the activity is gone or finishing. Success removes the local
			// message, sets result code 101 for the caller and closes; failure dismisses the
			// dialog and shows a toast.
			if (mRef.get() == null || mRef.get().isFinishing())
				return;
			if (result) {
				JwMessages.deleteMessageById(mContext, message.msg_id);
				setResult(101);
				if (!ContactDetailActivity.this.isFinishing())
					finish();
			} else {
				if (mUpdateDialog != null)
					mUpdateDialog.dismiss();
				ToastUtil.makeText(mContext, getString(R.string.request_failed), 2).show();
			}
		}
	}

	/**
	 * Sends a card-exchange request and sorts the server's status on the main thread.
	 */
	public class ExchangeCardTask extends AsyncTask<String, Void, ResponseDataBean> {

		ProgressDialog mDialog;
		private WeakReference<Activity> mRef;

		public ExchangeCardTask(Activity context) {
			mRef = new WeakReference<Activity>(context);
		}

		/**
		 * Without network only a toast appears. Otherwise a non-cancelable progress dialog is
		 * shown, and a 40000 ms watchdog on handler cancels the task, dismisses the dialog and
		 * shows a toast if it is still running; then the request starts.
		 */
		public void customExecute(String userId, String sourceId, String referString) {
			if(!Tool.hasInternet(mRef.get())){
				ToastUtil.showImageToast(mRef.get(), mRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			}else{
				if (mDialog == null) {
					mDialog = ProgressDialog.show(mRef.get(), "", mRef.get().getString(R.string.later), true, false);
				} else {
					mDialog.show();
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getStatus() == AsyncTask.Status.RUNNING) {
							cancel(true);
							Tool.dismissDialog(mRef.get(),mDialog);
							ToastUtil.showImageToast(mRef.get(), mRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_LONG);
						}
					}
				}, 40000);
				super.execute(userId, sourceId, referString);
			}
		}

		@Override
		protected ResponseDataBean doInBackground(String... params) {
			String userId = params[0];
			String sourceId = params[1];
			String referId = params[2];
			// Passes the literal "true" for the two flag arguments, along with the refer tag.
			return MessageRequest.swapCard(userId, sourceId, "true", "true", referId);
		}

		@Override
		protected void onPostExecute(final ResponseDataBean result) {
			// onPostExecute already runs on the main thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mDialog!=null)
						mDialog.dismiss();
					if (result == null) {
						ToastUtil.showMessage(mRef.get(), mRef.get().getString(R.string.request_failed));
					} else if (result.getStatus() == ResponseStatusCode.SUCCESS) {
						mCard.setReqStatus("1");
						Cards.updateCardReqStatus(mContext, mCard);
						Intent intent = new Intent(mRef.get(), MessageService.class);
						intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
						startService(intent);
						disableAddToContactButton();
						addFinish();
						swapFinish();
						setResult(Activity.RESULT_OK,new Intent().putExtra("reqstatus",mCard.getReqStatus()));
						// A card without an id has no row to update, so the sent state goes into
						// the preference keyed by the target, which initData reads.
						if (TextUtils.isEmpty(mCard.cardID)) {
							PreferenceWrapper.put(mUserId + "_req_" + mBundle.getString("targetId"), "1");
							PreferenceWrapper.commit();
						}
					} else if (String.valueOf(result.getStatus()).equals("121")) {
						if (TextUtils.isEmpty(mCard.cardID)) {
							PreferenceWrapper.put(mUserId + "_req_" + mBundle.getString("targetId"), "1");
							PreferenceWrapper.commit();
						} else {
							mCard.setReqStatus("1");
							Cards.updateCardReqStatus(mContext, mCard);
						}
						addFinish();
						setResult(Activity.RESULT_OK,new Intent().putExtra("reqstatus",mCard.getReqStatus()));
					} else if (String.valueOf(result.getStatus()).equals("122")) {
						ToastUtil.makeText(mRef.get(), result.getMessage(), Toast.LENGTH_SHORT).show();
						mCard.setReqStatus("2");
						mCard.setStore("true");
						Cards.updateCard(mContext, mCard);
						setResult(Activity.RESULT_OK,new Intent().putExtra("reqstatus",mCard.getReqStatus()));
					} else if (result.getStatus() == ResponseStatusCode.NO_USER_CARD
							|| result.getStatus() == ResponseStatusCode.MISSING_CARDINFO || result.getStatus()==Integer.parseInt("112")) {
						if (!ContactDetailActivity.this.isFinishing())
							showDialog(DIALOG_COMPLETE_INFO);
					} else {
						ToastUtil.makeText(mRef.get(), result.getMessage(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mRef.get(), MessageService.class);
						intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
						startService(intent);
						disableAddToContactButton();
						addFinish();
					}
				}
			});
		}

	}

	/**
	 * Unregisters from EventBus when the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Back returns the same result as the return button and consumes the key; other keys return
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Card storedCard = null;
			try {
				storedCard = Cards.queryCard(ContactDetailActivity.this,
						"userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
				if (storedCard != null && !TextUtils.isEmpty(storedCard.cardID)) {
					mCard = storedCard;
				}
			} catch (Exception e) {
			}

			Intent data = new Intent();
			data.putExtra("pic", mCard.getPhotoRemotePath());
			data.putExtra("name", CardTool.getPersonCardName(mCard));
			data.putExtra("title", mCard.getPosition());
			data.putExtra("company", mCard.getCompany());
			data.putExtra("reqstatus",mCard.getReqStatus());
			data.putExtra("from", "contactdetail");
			setResult(RESULT_OK, data);
			finish();

			back = true;
		}
		return back;
	}

	/**
	 * 名片交换设置部分按钮不可用
	 */

	private void disableAddToContactButton() {


		// Each button changes only while it shows the exchange label, so invite or ignore labels
		// stay as they are; the lock tip hides together with the agree button.
		if (btnAddToContact.getText().equals(getString(R.string.card_exchange))) {
			btnAddToContact.setClickable(false);
			btnAddToContact.setText(getString(R.string.exchangesended));
			btnAddToContact.setEnabled(false);
		}
		if (btnAgree.getText().equals(getString(R.string.card_exchange))) {
			mLockTip.setVisibility(View.GONE);
			btnAgree.setClickable(false);
			btnAgree.setText(getString(R.string.exchangesended));
			btnAgree.setEnabled(false);
		}
		
	}

	/**
	 * 跳转提示信息完善界面
	 */

	private void createInfoInCompletDialog(final Activity currentActivity, final Card card) {
		// Shown only while the given activity is not finishing; the message lists the missing
		// fields and the positive button opens PerfectInformationActivity for that activity.
		if (!currentActivity.isFinishing()) {
			String msg = currentActivity.getString(R.string.tip_complete_info, Common.unCompleteFields(currentActivity));
			new JwAlertDialog.Builder(currentActivity).setTitle(R.string.prompt).setMessage(msg)
					.setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PerfectInformationActivity.open(currentActivity);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}


	/**
	 * Its name is the callback passed to YNController in the btn_agree case; it disables the agree
	 * button, confirms with a toast and closes the wait dialog.
	 */
	public void onSwapSuccess(String rawContent) {
		// 按钮置灰并提示"好友请求已发送"
		findViewById(R.id.btn_agree).setEnabled(false);
		ToastUtil.showSucceeImageToast(this, "好友请求已发送");
		if (mWaitDialog != null)
			mWaitDialog.dismiss();
	}


	/**
	 * 名片交换请求发送成功后,跳转到提示界面
	 */	
	private void swapFinish() {
		// Passes the card id plus the request title and sent text to AddContactFinishActivity.
		Intent intent = new Intent(this, AddContactFinishActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cardId",mCard.getCardID());
		bundle.putString("title", getString(R.string.add_contact_request));
		bundle.putString("text", getString(R.string.hasbeensent));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Same result as the return button: prefers the stored row with a card id, sets pic, name,
	 * title, company and reqstatus, then closes.
	 */
	private void addFinish() {
		Card storedCard = null;
		try {
			storedCard = Cards.queryCard(ContactDetailActivity.this,
					"userid=" + mCard.getUserID() + " AND targetId=" + mCard.getTargetId());
			if (storedCard != null && !TextUtils.isEmpty(storedCard.cardID)) {
				mCard = storedCard;
			}
		} catch (Exception e) {

		}
		Intent data = new Intent();
		data.putExtra("pic", mCard.getPhotoRemotePath());
		data.putExtra("name", CardTool.getPersonCardName(mCard));
		data.putExtra("title", mCard.getPosition());
		data.putExtra("company", mCard.getCompany());
		data.putExtra("reqstatus",mCard.getReqStatus());
		data.putExtra("from", "contactdetail");
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Warm prompt listing the own card's missing fields; the positive button routes through
	 * jumpToEditMyCard, and cancel only closes the dialog.
	 */
	private void showDialog() {
		Cards.queryCard(JwApplication.mContext, "userid="
				+ PreferenceWrapper.get("userID", "0") + " AND " + "cardtype" + "="
				+ 1);
		Dialog dlg = new JwAlertDialog.Builder(this).setTitle(R.string.tip_warm_prompt)
				.setMessage(getString(R.string.bless_info_notcomplete, Common.unCompleteFields(this))).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { // 跳转“尽快完善界面“
						jumpToEditMyCard();
					}
				}).create();
		dlg.show();
	}

	/**
	 * Reloads the own card from Images when it has images, else from Cards, else clears it, and
	 * saves its remote photo path when the photo is unchanged. It then routes by upload state: no
	 * card and no image opens MyContactDetailActivityNew; isupload "0" or "4", and isupload "1"
	 * with issuccess "0", show info dialogs; "2" with "0" opens FailCheckImageActivity; "1" with
	 * "2" CheckImageActivity; "1" with "1" PerfectInformationActivity. Other combinations do
	 * nothing.
	 */
	private void jumpToEditMyCard() {
		String userId = PreferenceWrapper.get("userID", "0");
		Card myCard = JwApplication.getMyCard();
		int imageCount = Images.returnMyCardCount(this, myCard.userID);
		if (imageCount > 0) {
			Images.queryMycard(this, myCard);
		} else {
			if (Cards.returnMyCardCount(this, userId) > 0) {
				Cards.queryMycard(this, myCard);
			} else {
				myCard.allClean();
			}
		}
		if (!myCard.isPhoto_Changed()) {
			PreferenceWrapper.put("photoRemotePath", myCard.photoRemotePath);
			PreferenceWrapper.commit();
		}

		if (Cards.returnMyCardCount(this, userId) == 0 && imageCount == 0) {

			Intent intent = new Intent(this, MyContactDetailActivityNew.class);
			// 进入我的名片
			startActivityForResult(intent, 1);
		} else if (myCard.isupload.equals("0") || myCard.isupload.equals("4")) {
			Common.createDialog(ContactDetailActivity.this,getString(R.string.mycarduploading), getString(R.string.prompt),R.string.i_know);
		} else if (myCard.isupload.equals("1") && myCard.issuccess.equals("0")) {
			Common.createDialog(ContactDetailActivity.this,getString(R.string.mycardcarding), getString(R.string.prompt),R.string.i_know);
		} else if (myCard.isupload.equals("2") && myCard.issuccess.equals("0")) {
			Intent intent = new Intent(this, FailCheckImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("imageID", myCard.imageID);
			bundle.putString("path", myCard.imageSmallPath);
			bundle.putString("cardID", myCard.cardID);
			bundle.putString("cardType", "1");
			bundle.putString("time", myCard.getDateLine());
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else if (myCard.isupload.equals("1") && myCard.issuccess.equals("2")) {
			Intent intent = new Intent(this, CheckImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("imageID", myCard.getImageID());
			bundle.putString("time", myCard.getDateLine());
			bundle.putString("path", myCard.imageSmallPath);
			bundle.putString("errormsg", myCard.remark);
			bundle.putString("cardID", myCard.cardID);
			bundle.putString("cardType", "1");
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else if (myCard.isupload.equals("1") && myCard.issuccess.equals("1")) {
			// 信息提交，补充个人信息
			PerfectInformationActivity.open(ContactDetailActivity.this);
		}
	}

	/**
	 * EventBus delivers String events here on the main thread; only "close_login_activity" has an
	 * effect, closing this screen.
	 */
	public void onEventMainThread(String event) {
		if ("close_login_activity".equals(event)) {
			finish();
		}
	}
}
