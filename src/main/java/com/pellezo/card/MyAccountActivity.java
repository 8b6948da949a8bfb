/*
 * Shows the signed-in account and routes to the screens that change it. onCreate reads the login
 * type and stored login name from UserLoginRepository and UserSharePreferences. Those decide what
 * the name and mobile rows show, which rows react to taps, and whether the password row sets or
 * changes a password. Two local broadcasts refresh the rows after a bind or account change made
 * elsewhere. onResume rereads the stored password and login name, so edits made on other screens
 * appear on return.
 */
package com.pellezo.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.settings.SetAndChangePasswordActivity;
import com.pellezo.card.activity.settings.VerifyBindPhoneActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.IThirdUserEntity;
import com.pellezo.card.entity.user.IUserLoginEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.finals.SysConstants;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.StringUtil;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener
{

	private TextView mAccountNameView;
	
	/**
	 * Guards OnTextWatcher so the padding runs once; it is set before setText, which would
	 * otherwise re-enter afterTextChanged.
	 */
	private boolean mIsAddString = false;

	private TextView mMobileView;
	private IUserLoginEntity mUserManager;
	private TextView btSetPassword;
	/**
	 * True while the password row opens the change flow; false when the account has no stored
	 * password and the row must open the set flow.
	 */
	private boolean mIsSettingPwd = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.myaccount,
				R.string.myaccount);
		
		mAccountNameView = (TextView) findViewById(R.id.data);
		RelativeLayout changePasswordViewContainer = (RelativeLayout) findViewById(R.id.layout_password_set);
		btSetPassword = (TextView) findViewById(R.id.Bt_password_set);
		View loginUserNameLy = findViewById(R.id.Ly_login_userName);
		
		int loginState = JwApplication.mJwApplication.getmLoginState();
		
		String changeUserName = getIntent().getStringExtra("changeUserName");
		// The caller passes "succeed" after a name change; the toast text depends on whether the
		// login state is a mobile or an email one, and other states show nothing.
		if ("succeed".equals(changeUserName)) {
			if (SysConstants.LOGIN_STATE_MOBILE == loginState
					|| SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
				com.pellezo.card.tool.ToastUtil.makeText(this,
						getString(R.string.mobile_update_success),
						Toast.LENGTH_SHORT).show();
			} else if (SysConstants.LOGIN_STATE_EMAIL == loginState
					|| SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
				com.pellezo.card.tool.ToastUtil.makeText(this,
						getString(R.string.email_update_success),
						Toast.LENGTH_SHORT).show();
			}
		} 

		loginUserNameLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginUserNameLySetStartActivity();
			}
		});

		final Intent intent = new Intent(this,
				SetAndChangePasswordActivity.class);
		btSetPassword.setText(getResources().getString(
				R.string.change_password));

		// Any login type other than 1 with an empty stored password switches the row to setting a
		// password; onResume switches it back once a password exists.
		if (UserLoginRepository.get().getLoginType() != 1 && StringUtil.isEmpty(UserLoginRepository
				.get().getPassword())) {
			mIsSettingPwd = false;
			btSetPassword.setText(R.string.passwordset);
		} 

		changePasswordViewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsSettingPwd) {
					intent.putExtra("intent_params_action", 0);
					startActivity(intent);
				} else {
					GetPasswordActivity.open(MyAccountActivity.this,
							UserSharePreferences.getLoginPhone(),
							1);
				}
			}
		});

		mUserManager = UserLoginRepository.get();

		// A login type of -1 runs the log-off flow and closes this screen.
		if (mUserManager.getLoginType() == -1) {
			LogoutDialog.loginOff(this);
			finish();
		}
		mMobileView = (TextView) findViewById(R.id.mobile);
		String userName = UserSharePreferences.getLoginPhone();
		// The stored login name picks the layout: an email shows the name plus any bound mobile, a
		// phone number shows just the name, and anything else is handled as a third-party account.
		if (StringUtil.isEmail(userName)) {
			if (mUserManager.hasBindPhone()) {
				String mobile = mUserManager.getMobile();
				if (!TextUtils.isEmpty(mobile)) {
					// Drops the first three characters of the stored mobile before display, so the
					// value needs at least three characters.
					mMobileView.setText(mobile.substring(3, mobile.length()));
				}
			}
			mAccountNameView.setText(userName);
		} else if (StringUtil.isPhoneNum86(userName)
				|| StringUtil.isPhoneNum(userName)) {
			mAccountNameView.setText(userName);
		} else {
			if (mUserManager.hasBindPhone()) {
				String mobile = mUserManager.getMobile();
				if (!TextUtils.isEmpty(mobile)) {
					mMobileView.setText(mobile.substring(3, mobile.length()));
				}
				findViewById(R.id.actionIcon2).setVisibility(View.INVISIBLE);
			} else {
				changePasswordViewContainer.setVisibility(View.GONE);
			}
			// For these accounts the name row loses its tap handler and arrow; without a bound
			// phone the password row is hidden as well.
			loginUserNameLy.setOnClickListener(null);
			mAccountNameView.setText(((IThirdUserEntity) mUserManager).getSinawb());
			findViewById(R.id.actionIcon).setVisibility(View.INVISIBLE);
		}
		// Both actions reach the same receiver, which tells them apart by action; the single
		// unregister in onDestroy covers both.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("EVENT_CHANGE_ACCOUNT_SUCCESS"));

		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("EVENT_ON_BIND_PHONE_NUMBER_SUCCESS"));
	}

	/**
	 * Pads the shorter of the account and mobile texts with trailing spaces to equal length; a
	 * 9-character account and a 7-character mobile give the mobile 2 spaces. Equal lengths leave
	 * both untouched.
	 */
	private class OnTextWatcher extends YNTextWatcher {
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			if (!mIsAddString) {
				String account = mAccountNameView.getText().toString();
				String mobile = mMobileView.getText().toString();
				mIsAddString = true;
				if (account.length() > mobile.length()) {
					for (int i = 0; i < account.length() - mobile.length(); i++) {
						mobile += " ";
					}
					mAccountNameView.setText(account);
					mMobileView.setText(mobile);
				} else if (account.length() < mobile.length()) {
					for (int i = 0; i < mobile.length() - account.length(); i++) {
						account += " ";
					}
					mAccountNameView.setText(account);
					mMobileView.setText(mobile);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, so a password stored while away flips the row back to
		// change mode; the login type is not checked here.
		if (!StringUtil.isEmpty(UserLoginRepository
				.get().getPassword())) {
			mIsSettingPwd = true;
			btSetPassword.setText(getResources().getString(
					R.string.change_password));
		}

		String userName = UserSharePreferences.getLoginPhone();
		if (!StringUtil.isEmpty(userName))
			mAccountNameView.setText(userName);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this)
		.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			switch (intent.getAction()) {
			case "EVENT_ON_BIND_PHONE_NUMBER_SUCCESS":
				// If a mobile is now bound, tapping the bind row only shows a toast, and the row
				// shows the number minus its first three characters.
				String bindPhone = mUserManager.getMobile();
				if (!TextUtils.isEmpty(bindPhone)) {
					findViewById(R.id.layout_bind_mobile).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtil.showNormalMessage("手机号已经绑定");
								}
							});
					mMobileView.setText(bindPhone.substring(3,
							bindPhone.length()));
				}
				break;
			case "EVENT_CHANGE_ACCOUNT_SUCCESS":
				// Casts the current repository entity to IPhoneUserEntity to show its updated
				// username.
				IPhoneUserEntity emailUser = (IPhoneUserEntity) UserLoginRepository
						.get();
				mAccountNameView.setText(emailUser.getUsername());
				break;
			}
		}
	};
	
	private void loginUserNameLySetStartActivity() {
		// Only login types 2 and 3 open ModifyAccountActivity; other types leave the tap with no
		// effect.
		switch (mUserManager.getLoginType()) {
		case 2:
		case 3:
			Intent intent = new Intent(MyAccountActivity.this,
					ModifyAccountActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_bind_mobile:
			VerifyBindPhoneActivity.open(this,
					mUserManager.getLoginType() == 1 ? true : false, false);
			break;
		case R.id.btn_logout:
			LogoutDialog.getLogoutDialog(this).show();
			break;
		}
	}
}
