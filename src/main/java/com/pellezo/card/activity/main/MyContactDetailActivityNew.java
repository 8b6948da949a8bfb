/*
 * Runs the signed-in user's own-card screen: it shows the stored card's photo, name, position and
 * company, and sends taps to share, edit, collection, export, invoice, nearby, help and settings
 * screens. onCreate starts a cloud-message receiver and the MyController, initView loads the card
 * and wires the click listeners, and onResume calls startThreadRun and asks CardController for
 * counts, passing this activity, which shows two counts in onBack. mCard is the shared state:
 * initView, doBackground, onActivityResult, reSetCard and refreshMyCard replace or change it, and
 * the show and share paths read it. The static judgeExist gates the share actions by opening the
 * completion screen when the stored card lacks a name, position, company or mobile.
 */
package com.pellezo.card.activity.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MyCardImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.card.SaveContactActivity;
import com.pellezo.card.activity.home.CardExportActivity;
import com.pellezo.card.activity.home.MyCollectActivity;
import com.pellezo.card.activity.invoice.InvoiceListActivity;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.pellezo.card.activity.own.NearbyActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.activity.settings.SettingActivity;
import com.pellezo.card.activity.settings.SettingHelpReturnActivity;
import com.pellezo.card.activity.util.ChoosePictureActivity;
import com.pellezo.card.app.CloudMessage;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.MessageReceiver;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.home.MyController;
import com.pellezo.card.dialog.EditHeadFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.view.FeedShareMenu;
import com.pellezo.cardmj.weixin.WeChat;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;

@SuppressLint("InflateParams")
public class MyContactDetailActivityNew extends ChoosePictureActivity implements
		View.OnClickListener, FeedShareMenu.ShareMenuItemClickListener,
		OnBackListener<Integer> {

	/**
	 * Set in onCreate. onDestroy clears it only while it still points at the instance being
	 * destroyed, so an older instance cannot clear a newer one.
	 */
	public static MyContactDetailActivityNew mInstance;

	private String mUserId;
	/**
	 * Login name read in initView. refreshMyCard merges it into the card's mobile or email field.
	 */
	private String mUserName;
	private HeadView mHeadView;

	private ShareFloatWindow mShareFloatWindow;
	private EditHeadFloatWindow mEditHeadFloatWindow;
	/**
	 * Starts as an empty Card, so the cloud receiver started in onCreate, before initView,
	 * compares incoming ids against a placeholder card and does not hit a null.
	 */
	private Card mCard = new Card();

	private TextView mCollectText;
	private TextView mSaveText;

	private final static int PHOTO_TAKE_IMAGE = 1009;
	/**
	 * Recomputed on every showMyCardInfo call; the head and headLayout taps branch on it.
	 */
	private boolean mMyCardNameEmpty = false;

	private static final int REQUEST_CODE_TAKEPIC_LEAD = 2;

	private CardController mCardController;
	private MyController mMyController;

	// 绑定新浪微博
	private final static int BIND_WEIBO = 15;
	private final static int CHANGE_WEIBO = 16;
	private final static int GET_WEIBO_NAME = 17;
	/**
	 * Checked in onActivityResult against the result code, not the request code, together with 22,
	 * to trigger a reload.
	 */
	private final static int REQUEST_CODE_SHARE_MYCARD_BYSMS = 18;

	/**
	 * Created in startMonitorCloudRecognizeState and stopped in onDestroy.
	 */
	private MessageReceiver<CloudMessage> msgReceiver;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_own_new);

		// The receiver is started before mInstance and the controller are set, so its callback
		// relies only on mCard.
		startMonitorCloudRecognizeState();

		mInstance = this;
		mUserId = PreferenceWrapper.get("userID", "0");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// handlerMessage and the head photo window both use this controller, so it must exist
		// before either runs.
		mMyController = new MyController(this);
	}

	@Override
	public void initView() {
		super.initView();
		// Reads the id with a "0" default. Falls back to the login phone when the stored card has
		// no mobile, and writes the id into the card so later updateCardsns calls are keyed by it.
		String mUserID = PreferenceWrapper.get("userID", "0");
		mUserName = PreferenceWrapper.get("username", "");
		mCard = Cards.returnMyCard(this, mUserID);
		if (StringUtil.isEmpty(mCard.mobile)) {
			mCard.mobile = UserSharePreferences.getLoginPhone();
		}
		mCard.userID = mUserID;

		mCollectText = (TextView) findViewById(R.id.collect_count);
		mSaveText = (TextView) findViewById(R.id.save_count);

		findViewById(R.id.share_qr).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_sms).setOnClickListener(this);

		findViewById(R.id.nearPeople).setOnClickListener(this);
		findViewById(R.id.cardExport).setOnClickListener(this);
		findViewById(R.id.invoice).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		findViewById(R.id.headLayout).setOnClickListener(this);
		findViewById(R.id.edit_card).setOnClickListener(this);
		findViewById(R.id.share_more).setOnClickListener(this);
		findViewById(R.id.setting_help).setOnClickListener(this);
		findViewById(R.id.ll_collect).setOnClickListener(this);
		findViewById(R.id.ll_save).setOnClickListener(this);
	}

	@Override
	protected Object doBackground(Object... params) {
		// Reloads the card by UserSharePreferences.getId(), a different source from the "userID"
		// preference that initView reads.
		mCard = Cards.returnMyCard(this, UserSharePreferences.getId());

		return super.doBackground(params);
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		refreshMyCard();
		// With no login phone, the Weibo url is taken from the cached card's sns. The "sinaweibo"
		// value is itself parsed as JSON, so it must be a JSON text with a "url" key. An empty sns
		// asks the server for Weibo info instead, with a listener that does nothing.
		if (StringUtil.isEmpty(UserSharePreferences.getLoginPhone())) {
			if (!StringUtil.isEmpty(JwApplication.getMyCard().sns)) {
				String sns = JwApplication.getMyCard().sns;
				UserSharePreferences.set(
						"url",
						new JSON(new JSON(sns).getString("sinaweibo"))
								.getString("url"));
			} else {
				mMyController.getWeiboInfo(UserSharePreferences.getId(),
						new MyController.OnGetWeiBoListener() {

							@Override
							public void onSuccess() {

							}

						});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the card and both counts are refreshed each time the screen
		// comes back.
		startThreadRun();

		// The controller is created lazily here and in selectImagePath, whichever runs first.
		if (mCardController == null) {
			mCardController = new CardController(this);
		}

		mCardController.getStartAndSaveLocalContactCount(this);

		MobclickAgent.onEvent(this, UmengKey.MINE);
	}

	@Override
	public void onCallBack(Object... object) {
		super.onCallBack(object);
		// Reloads only when the callback names the shown card's id and that card is not yet synced
		// (isAsyData false). Any other callback is ignored.
		if (null == object[0]) {
			return;
		}
		if (object[0].equals(getCard().getCardID())) {
			if (!getCard().isAsyData()) {
				startThreadRun();
				return;
			}
		}
	}

	@Override
	protected boolean isCutImage() {
		return false;
	}

	public Card getCard() {
		// Never returns null. A missing card yields a fresh empty Card, which is not stored.
		return mCard == null ? new Card() : mCard;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These result codes are checked before the request-code switch. Results 18 and 22 reload
		// and return, and 23 returns at once, so none of them reach the cases below.
		if (resultCode == REQUEST_CODE_SHARE_MYCARD_BYSMS
				|| resultCode == 22) {
			startThreadRun();
			return;
		} else if (resultCode == 23) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_TAKEPIC_LEAD:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, MyCardImageActivity.class);
				startActivityForResult(intent, PHOTO_TAKE_IMAGE);
			}
			break;

		// Binding and changing Weibo both rebuild sns from the stored "weiboName"+userID nickname,
		// fill it into the sns_json string with an empty second argument, and save it in memory
		// and in the database, as refreshSurface does.
		case BIND_WEIBO:
			if (data != null) {
				String result = data.getStringExtra("result");
				if ("success".equals(result)) {
					String nick_name = PreferenceWrapper.get("weiboName"
							+ mCard.userID, "");

					String snsJson = String.format(
							getString(R.string.sns_json), nick_name, "");
					mCard.sns = snsJson;
					Cards.updateCardsns(this, mCard.userID, snsJson);
				}
			}
			break;
		case CHANGE_WEIBO:
			if (data != null) {
				String result = data.getStringExtra("result");
				if ("success".equals(result)) {
					String nick_name = PreferenceWrapper.get("weiboName"
							+ mCard.userID, "");
					String snsJson = String.format(
							getString(R.string.sns_json), nick_name, "");
					mCard.sns = snsJson;
					Cards.updateCardsns(this, mCard.userID, snsJson);
				}
			}
			break;
		case GET_WEIBO_NAME:
			if (data != null) {
				String result = data.getStringExtra("result");
				// Unlike the two cases above, this one also tolerates a missing "result" extra
				// before refreshing sns and showing the toast.
				if (result != null && result.equals("success")) {
					refreshSurface();

					ToastUtil.showSucceeImageToast(this,
							getString(R.string.success_get_nickName));
				}
			}
			break;

		default:
			break;
		}
	}

	private void reSetCard() {
		// Loads the card through a new Cards instance rather than by user id, then redraws it.
		mCard = new Cards().getMyCard();
		showMyCardInfo();
	}

	@Override
	protected void onHaveSelectImagePath(String filePath) {
		super.onHaveSelectImagePath(filePath);
		SystemUtil.printlnInfo("设置了:" + filePath);
		File file = new File(filePath);
		// Only an existing, non-empty file replaces the head image, drawn at 50 by 50. mHeadView
		// is assigned in showMyCardInfo, so that must have run first.
		if (file.exists() && file.length() > 0) {
			mHeadView.setHeadImage(filePath, 50, 50);
		}
	}

	@Override
	public void onGetPictureEnd(int requestCode, Object data) {

	}

	@Override
	protected void selectImagePath(String filePath) {

		if (mCardController == null) {
			mCardController = new CardController(this);
		}
		File file = new File(filePath);
		// Uploads the photo for the current card and then reloads, so the new image comes from the
		// refreshed card. Missing or zero-length files are ignored.
		if (file.exists() && file.length() > 0) {
			mCardController.updatePhotoCard(mCard, filePath);
			startThreadRun();
		}
	}

	private void refreshMyCard() {
		// The merge below happens after drawing, so it changes only the in-memory card, not the
		// text just shown.
		showMyCardInfo();

		// 把登录用户名合并到个人名片的手机号或邮箱中
		boolean mbIsMobileLogin = false;
		if (!TextUtils.isEmpty(mUserName)) {
			// An all-digit login name counts as a phone number. Example: name "13800000000" with
			// mobile "010-1234" becomes "13800000000@@@010-1234", where "@@@" is the multi-value
			// separator that the rest of this class splits on. A mobile that already contains the
			// name stays unchanged.
			mbIsMobileLogin = mUserName.matches("[0-9]*");
		}

		if (mbIsMobileLogin) {
			if (!TextUtils.isEmpty(mCard.mobile)) {
				if (!mCard.mobile.contains(mUserName)) {
					mCard.mobile = mUserName + "@@@"
							+ mCard.mobile;
				}
			} else {
				mCard.mobile = mUserName;
			}
		} else {
			if (!mbIsMobileLogin) {
				// An empty login name also lands here. Every string contains "", so a non-empty
				// email is kept, while an empty one stays empty.
				if (!TextUtils.isEmpty(mCard.email)) {
					if (!mCard.email.contains(mUserName)) {
						mCard.email = mUserName + "@@@"
								+ mCard.email;
					}
				} else {
					mCard.email = mUserName;
				}
			}
		}
	}

	/**
	 * Same sns rebuild as the Weibo bind cases, used after the nickname is fetched.
	 */
	private void refreshSurface() {
		String nick_name = PreferenceWrapper.get("weiboName" + mCard.userID,
				"");
		String snsJson = String.format(getString(R.string.sns_json), nick_name,
				"");
		// 设置sns账号
		mCard.sns = snsJson;
		Cards.updateCardsns(this, mCard.userID, snsJson);
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		// The receiver is stopped before super.onDestroy so no message arrives after teardown.
		if (msgReceiver != null) {
			msgReceiver.stop();
		}
		super.onDestroy();
	}

	private void shareBySms() {
		// The text holds the full name and the card link from formUrlNoS. Any failure while
		// building it or opening SMS shows the noSmSFunc toast.
		try {
			String msg = "我是"
					+ mCard.getAllName()
					+ ",这是我的名片:"
					+ WeixinUtil
							.formUrlNoS(mCard.getCardid(), mCard.getUserID())
					+ "  " + "请惠存";
			SystemUtil.startSms(this, msg, "");
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(this, R.string.noSmSFunc, 0);
		}
	}

	private void showMyCardInfo() {
		String[] item;

		mMyCardNameEmpty = false;

		// The head view is looked up again on every call and bound to the current card at 50 by
		// 50.
		mHeadView = (HeadView) findViewById(R.id.head);
		mHeadView.setCard(mCard, 50, 50);
		mHeadView.setOnClickListener(this);
		// mMyCardNameEmpty becomes true only when every Chinese and English name field is exactly
		// ""; a null name does not count. While it is true, taps on the head go to the completion
		// flow instead of the photo or detail screens.
		if (("").equals(mCard.lastName) && ("").equals(mCard.firstName)) {
			if (("").equals(mCard.enFirstName) && ("").equals(mCard.enLastName)
					&& ("").equals(mCard.enMiddleName)) {
				mMyCardNameEmpty = true;
			} else {
				((TextView) findViewById(R.id.name)).setText(mCard.getENName());
				// English-name branch: only the first "@@@" segment of position and company is
				// shown. Example: "Manager@@@Director" shows "Manager". When every name is empty,
				// the name, position and company views keep their previous text.
				item = new String[] { "" };
				if (mCard.position != null) {
					item = mCard.position.split("@@@", 2);
					((TextView) findViewById(R.id.position)).setText(item[0]);
				}
				item = new String[] { "" };
				if (mCard.company != null) {
					item = mCard.company.split("@@@", 2);
					((TextView) findViewById(R.id.company)).setText(item[0]);
				}
			}
		} else {
			((TextView) findViewById(R.id.name)).setText(mCard.getAllName());
			if (mCard.position != null) {
				// Without a limit, every position segment is joined with spaces, so
				// "Manager@@@Director" shows "Manager Director". Company still shows only its
				// first segment.
				item = mCard.position.split("@@@");
				((TextView) findViewById(R.id.position))
						.setText(StringUtil.getArraySeparate(" ", item));
			}
			if (mCard.company != null) {
				item = mCard.company.split("@@@", 2);
				((TextView) findViewById(R.id.company)).setText(item[0]);
			}
		}
	}

	@Override
	public void onMenuItemClicked(int position) {
		// Called from the share buttons in onClick: 0 opens the QR screen, 1 shares to WeChat, 2
		// sends SMS.
		switch (position) {
		case 0:
			String filePath = GenerateQRcode.getQRImagePath(mCard.cardID);
			// The QR screen opens only when a QR image path exists for the card id. Otherwise a
			// toast reports that there is no QR code.
			if (filePath != null) {
				MyQRCodeActivity.open(MyContactDetailActivityNew.this);
			} else {
				ToastUtil.showMessage(this, R.string.noQRcode, 0);
			}
			break;

		case 1:
			WeChat.getInstance().shareWechatCard(mCard);
			break;

		case 2:
			try {
				shareBySms();
			} catch (Exception e) {
				ToastUtil.showMessage(this, R.string.noSmSFunc, 0);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head:
			// With no name at all, the tap goes to judgeExist, which opens the completion screen
			// when the stored card is incomplete.
			if (mMyCardNameEmpty) {
				judgeExist(this);
				return;
			}

			// The window is built once and reused. Both picks stop while checkIsHasCarding reports
			// true.
			if (mEditHeadFloatWindow == null) {
				//生成弹出框
				mEditHeadFloatWindow = new EditHeadFloatWindow(this);
				//设置弹出框监听
				mEditHeadFloatWindow
						.setOnChoosePhotoListener(new EditHeadFloatWindow.OnChoosePhotoListener() {

							@Override
							public void onPhoto() {
								if (mMyController.checkIsHasCarding()) {
									return;
								}
								startImageFromAlbum();
							}

							@Override
							public void onCamera() {
								if (mMyController.checkIsHasCarding()) {
									return;
								}
								startImageFromCamera();
							}
						});

			}
			mEditHeadFloatWindow.show(mCard);

			break;

		case R.id.headLayout:
			if (mMyCardNameEmpty) {
				judgeExist(MyContactDetailActivityNew.this);
				return;
			}
			CardDetailNewActivity.open(this, mCard.getCardID());
			break;

		case R.id.edit_card:
			EditCardActivity.open(this, mCard.getCardID(), true);
			break;

		case R.id.ll_collect:
			MobclickAgent.onEvent(this, "MINE_MY_COLLECTION");
			MyCollectActivity.open(this);
			break;

		case R.id.ll_save:
			MobclickAgent.onEvent(this, "MINE_NO_SAVE_ADDRESS_BOOK");
			SaveContactActivity.open(this);
			break;

		case R.id.share_qr:
			// Each share action and its analytics event run only when judgeExist returns true. On
			// false, judgeExist has already opened the completion screen.
			if (judgeExist(getContext())) {
				onMenuItemClicked(0);
				MobclickAgent.onEvent(this, UmengKey.QR_CODE);
			}
			break;

		case R.id.share_weixin:
			if (judgeExist(getContext())) {
				onMenuItemClicked(1);
				MobclickAgent.onEvent(this, UmengKey.WECHAT);
			}
			break;

		case R.id.share_sms:
			if (judgeExist(getContext())) {
				onMenuItemClicked(2);
				MobclickAgent.onEvent(this, UmengKey.SMS);
			}
			break;

		case R.id.share_more:
			if (judgeExist(this)) {
				if (mShareFloatWindow == null) {
					mShareFloatWindow = new ShareFloatWindow(this);
				}
				// Share indexes: 0 WeChat, 1 QQ, 2 email with name and link, 3 copy the link to
				// the clipboard.
				mShareFloatWindow.show(ShareFloatWindow.MY_CARD_SHARE,
						new ShareFloatWindow.OnShareListener() {

							@Override
							public void onShare(int index) {
								switch (index) {
								case 0:
									WeChat.getInstance().shareWeChatMyCard(
											mCard, true);
									break;

								case 1:
									WeChat.getInstance().shareQQMyCard(
											MyContactDetailActivityNew.this,
											mCard);
									break;
								case 2:
									String url = "我是"
											+ mCard.getAllName()
											+ ",这是我的最新名片:"
											+ WeixinUtil.formUrlNoS(
													mCard.getCardid(),
													mCard.getUserID()) + "  "
											+ "请惠存";

									SystemUtil
											.startEmail(
													MyContactDetailActivityNew.this,
													mCard.getAllName() + "的最新名片",
													url);
									break;

								case 3:
									SystemUtil
											.copy(WeixinUtil
													.formUrlNoS(
															mCard.getCardid(),
															mCard.getUserID()));
									ToastUtil
											.showImageToast(
													MyContactDetailActivityNew.this,
													true, "复制成功");
									break;

								default:
									break;
								}

							}
						});
			}
			break;

		case R.id.invoice:
			MobclickAgent.onEvent(JwApplication.mContext, "contact_invoice");
			// 小票
			InvoiceListActivity.open(this);
			break;
		case R.id.cardExport:
			// 导出
			if (ScoreUtil.getNowCardNum() != 0) {
				CardExportActivity.open(this);
			} else {
				com.yn.framework.remind.ToastUtil.showNormalMessage("请先添加名片");
			}
			break;
		case R.id.nearPeople:
			final Intent intentNear = new Intent();
			intentNear.setClass(MyContactDetailActivityNew.this,
					NearbyActivity.class);
			startActivity(intentNear);
			MobclickAgent.onEvent(this, UmengKey.THE_MAN_NEAR_THE);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		case R.id.setting:
			final Intent intent = new Intent();
			intent.setClass(MyContactDetailActivityNew.this,
					SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		case R.id.setting_help:
			SettingHelpReturnActivity.openWebFile(MyContactDetailActivityNew.this);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showQRCOdePopupWindow() {
		// Any exception while building the popup is caught and dropped, so nothing is shown.
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = layoutInflater.inflate(R.layout.qr, null);
			RelativeLayout btnSave = (RelativeLayout) popView
					.findViewById(R.id.btnSave);
			final String qrPath = GenerateQRcode.getQRImagePath(mCard.cardID);
			// 没有二维码文件时禁用保存
			if (TextUtils.isEmpty(qrPath)) {
				btnSave.setEnabled(false);
			}

			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 保存二维码
					try {

						// insertImage returns null on failure, so the toast appears and the
						// media-scan broadcast is skipped.
						if (MediaStore.Images.Media.insertImage(
								getContentResolver(), qrPath,
								"erweima_jingweicard.jpg", null) == null) {
							ToastUtil.showMessage(getApplicationContext(),
									getString(R.string.savepicfail));
							return;
						}

						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.parse("file://" + qrPath)));

						ToastUtil
								.showImageToast(
										getApplicationContext(),
										getString(R.string.erweima_has_saved),
										R.drawable.yibaocun, 0);

					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(getApplicationContext(),
								getString(R.string.savepicfail));
					}
				}
			});

			ImageView m_qr_large = (ImageView) popView
					.findViewById(R.id.qr_large);

			Bitmap large_bitamp = BitmapFactory.decodeFile(GenerateQRcode
					.getQRImagePath(mCard.cardID));
			m_qr_large.setImageBitmap(large_bitamp);

			FloatWindow window = new FloatWindow(popView, this,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			window.show();
		} catch (Exception e) {

		}

	}

	@SuppressWarnings("unchecked")
	private void startMonitorCloudRecognizeState() {
		msgReceiver = new MessageReceiver<CloudMessage>(this) {

			@Override
			public void onMessageReceive(CloudMessage msg) {
				// Status 4 is treated as a finished recognition. Only a message for the shown card
				// id triggers a refresh.
				if (msg.getStatus() == 4) {
					String id = msg.getCardId();
					// 当前名片识别成功，刷新名片信息
					if (id.equals(mCard.getCardID())) {
						refreshMyCard();
					}

				}
			}

		};
		msgReceiver.startReceiver();
	}

	public static void open(Context context, String url) {
		// Puts the given url into the "url" extra before starting the screen.
		Intent intent = new Intent(context, MyContactDetailActivityNew.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	//检测名片信息是否完整，若不完整，打开名片完善界面
	public static boolean judgeExist(Context con) {
		// Checks only a loaded user whose id is neither empty nor "0"; otherwise it returns true.
		// It reloads the card from the store, not mCard. Example: mobile "@@@123" splits to an
		// empty first segment, so the completion screen opens and false is returned.
		if (UserSharePreferences.isLoad() && !StringUtil.isEmpty(UserSharePreferences.getId()) && !"0".equals(UserSharePreferences.getId())) {
			Card card = Cards.returnMyCard(con, UserSharePreferences.getId());
			String name = card.getAllName();
			String position[] = card.position.split("@@@", 2);
			String company[] = card.company.split("@@@", 2);
			String mobile[] = card.mobile.split("@@@", 2);
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(position[0])
					|| TextUtils.isEmpty(company[0])
					|| TextUtils.isEmpty(mobile[0])) {
				PerfectInformationActivity.open(con, card.getCardid(), true);
				return false;
			}
		}
		return true;
	}



	@Override
	public void onBackPressed() {
		// When hosted in a parent activity, the whole task moves to the back and the screen stays
		// alive. Standalone, it finishes.
		if (this.getParent() != null) {
			this.getParent().moveTaskToBack(true);
		} else {
			finish();
		}
	}

	//我的收藏数和未存通讯录数
	@Override
	public void onBack(Integer... Integ) {
		// Expects exactly two values: the collected count and the unsaved count. The second is
		// shown only when the per-user check_unsave_card_contact flag is true. Example: (5, 3)
		// with the flag off shows "5" and "0".
		if (Integ != null && Integ.length == 2) {
			mCollectText.setText("" + Integ[0]);
			mSaveText.setText(PreferenceWrapper.get(PreferenceWrapper.getUserId(),
					"check_unsave_card_contact", false) ? ""
					+ Integ[1] : "0");
		}

	}

}
