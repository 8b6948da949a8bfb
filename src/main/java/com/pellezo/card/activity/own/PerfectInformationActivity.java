/*
 * Collects a card's basic information as the first screen of card editing, then hands the result
 * to EditCardActivity. initData loads the card named by the intent id, or starts a new one, and
 * builds a model from CardController only for an existing card. setViewData then runs dealPhone,
 * which fills in the logged-in phone number and makes sure a model exists before it is bound to
 * the view. The view reports when the Next button may be enabled, and Next opens the editor with
 * the model and closes this screen.
 */
package com.pellezo.card.activity.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pellezo.card.MyCardImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.pellezo.card.ui.card.PrefectInformationView;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class PerfectInformationActivity extends EditCardActivity implements PrefectInformationView.OnButtonIsClickListener {
	private static final int PHOTO_TAKE_IMAGE = 1009;// 选中图片的标志
	private PrefectInformationView mPrefectInformationView;
	private View mShootView;
	private Button mNextButton;
	private PrefectInformationModel mModel;
	private CardController mController;
	private boolean mIsCreateCard = false;

	public static void open(Context mContext) {
		mContext.startActivity(new Intent(mContext, PerfectInformationActivity.class));
	}

	/**
	 * Puts the card id under "id" and the ownership flag under "isMyCard".
	 */
	public static void open(Context mContext, String cardId, boolean isMyCard) {
		Intent intent = new Intent(mContext, PerfectInformationActivity.class);
		intent.putExtra("id", cardId);
		intent.putExtra("isMyCard", isMyCard);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_perfect_information, R.string.perfect_information);
	}

	@Override
	protected boolean isStartServer() {
		return false;
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return false;
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new CardController(this);
		String cardId = getKeyIdString();

		// The database is only queried when an id is given; with no id, or no matching card, a new
		// Card is used.
		if (!StringUtil.isEmpty(cardId)) {
			mCard = Cards.queryCardByCardid(this, UserSharePreferences.getId(), cardId);
		}
		mCard = (mCard == null) ? new Card() : mCard;
		// Example: opened with no id, the card is new with an empty cardID, so mIsCreateCard is
		// true and getCardMainInfo is skipped, leaving mModel null until dealPhone.
		mIsCreateCard = StringUtil.isEmpty(mCard.cardID);
		mCard.setUserID(UserSharePreferences.getId());
		if (!mIsCreateCard) {
			mModel = mController.getCardMainInfo(mCard);
		}
		MobclickAgent.onEvent(this, "COMPLETE_INFORMATION");
	}

	@Override
	protected void initView() {
		mNextButton = (Button) findViewById(R.id.next);
		mShootView = findViewById(R.id.shoot);
		mPrefectInformationView = (PrefectInformationView) findViewById(R.id.information);
	}

	@Override
	protected void setViewData() {
		mNextButton.setOnClickListener(this);
		mShootView.setOnClickListener(this);
		mCardType = "1";
		dealPhone();
		// dealPhone always leaves mModel non-null, so the listener and model are set for new and
		// existing cards alike.
		if (mModel != null) {
			mPrefectInformationView.setOnButtonIsClickListener(this);
			mPrefectInformationView.setPrefectInformationModel(mModel);
		}
	}

	public void dealPhone() {

		// Reads "username" from the stored login record; if it is a phone number in either
		// accepted form, a new model is marked bound and prefilled with it, while an existing
		// model only gets it as the bind phone string.
		String userPhoneInfo = UserLoginRepository.get().toString();
		JSON jsonObject = new JSON(userPhoneInfo);
		String phoneNumber = jsonObject.getString("username");
		if (StringUtil.isPhoneNum(phoneNumber) || StringUtil.isPhoneNum86(phoneNumber)) {
			if (null == mModel) {
				mModel = new PrefectInformationModel();
				mModel.setBinding(true);
				mModel.setPhoneEdit(phoneNumber);
			} else {
				mModel.setBindPhoneString(phoneNumber);
			}

		}

		mModel = (null == mModel) ? new PrefectInformationModel() : mModel;

	}

	@Override
	protected void onCallBackSuccess(Object... object) {
		// Opens the editor on the user's own card as read from the database, then closes this
		// screen.
		Card card = Cards.returnMyCard(this, UserSharePreferences.getId());
		EditCardActivity.open(this, card.cardID);
		finish();
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shoot:

			// Stores "batchcamera" = "1" under the current user's key and commits it before
			// MyCardImageActivity is started for a result.
			PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "batchcamera", "1");
			PreferenceWrapper.commit();
			Intent mintent = new Intent(this, MyCardImageActivity.class);
			startActivityForResult(mintent, PHOTO_TAKE_IMAGE);
			MobclickAgent.onEvent(this, UmengKey.TO_IDENTIFY_THE);
			break;
		case R.id.next:
			PrefectInformationModel model = mPrefectInformationView.getPrefectInformationModel();

			// A null model leaves the user on this screen without opening the editor.
			if (model != null) {
				EditCardActivity.open(this, model, getKeyIdString());
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard before closing so it does not stay on screen.
		SystemUtil.closeInputMethodManager(mBarView);
		super.finish();
	}

	@Override
	public void OnButtonStatus(boolean buttonSattus) {
		// The Next button's enabled state follows the view's callback directly.
		if (buttonSattus) {
			mNextButton.setEnabled(true);
		} else {
			mNextButton.setEnabled(false);
		}
	}
}
