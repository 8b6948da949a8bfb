/*
 * Collects and checks a new password typed twice, then either binds a phone account or completes
 * registration on the server. initData reads the intent extras first, because the bind-mode flag
 * decides whether the back button is shown and which request the "done" button sends. In bind mode
 * the username and both passwords go through YNController, and onBindSuccess records that outcome.
 * Otherwise HttpServiceHelper.setpassWord reports to HttpCallback. On success HttpCallback writes
 * login state into PreferenceWrapper and the user entity, then opens either the login screen or
 * the main tabs.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.IThirdUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.event.AccountEvent;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.view.WithClearerEditText;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/** 
 *密码设置完成
 */
public class SetPasswordActivity extends BaseActivity {

	/**
	 * Set to this in initData; the inner callback uses it for toasts, dialogs and finishing.
	 */
	private Activity mInstance;
	/**
	 * userName is the bare account from the extras or the stored mobile; mUsername is the name
	 * actually sent, prefixed with cityNum when it is all digits.
	 */
	private String userName,verifyCode,mUsername;
	private WithClearerEditText passwordET, passwordConfirmET;
	private Button SetPasswordButton;
	private ProgressDialog mProgressDialog;
	private YNController mHttpClient;
	/**
	 * True when either the "isBindPhone" extra or the receiver flag is set; it hides the back
	 * button, selects the bind request and makes back log the user out.
	 */
	private boolean mIsBindPhone;
	public static final String ARGUMENT_IS_OPEN_FROM_RECEIVER = "ARGUMENT_IS_OPEN_FROM_RECEIVER";
	/**
	 * Comes from the "citynum" extra and defaults to "86+"; for example, userName "12345" becomes
	 * "86+12345".
	 */
	private String cityNum = "";// 国家代码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);

		initData();

		passwordET = (WithClearerEditText) findViewById(R.id.set_password);
		passwordConfirmET = (WithClearerEditText) findViewById(R.id.set_password_again);
		SetPasswordButton = (Button) findViewById(R.id.setPWButton);//设置密码完成按钮

		Button backButton = (Button) findViewById(R.id.setPWbackButton);
		backButton.setVisibility(mIsBindPhone?View.GONE:View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		SetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				platformOnClick();
			}
		});
	}

	/**
	 * 在本方法中通过getIntent()获取携带子Intent
	 * 
	 */
	@Override
	public void initData() {

		Bundle b = getIntent().getExtras();

		mInstance = this;
		if (b == null)
		{
			ToastUtil.showMessage(this, "参数错误");
			finish();
		}
		assert b != null;
		// Opening from the receiver also counts as bind mode, so that path never takes the
		// registration request.
		mIsBindPhone = b.getBoolean("isBindPhone", false) || b.getBoolean(ARGUMENT_IS_OPEN_FROM_RECEIVER);
		if(b.getBoolean(ARGUMENT_IS_OPEN_FROM_RECEIVER)) {

			// Only the part after the first "+" is kept, so "86+12345" gives "12345".
			userName = UserLoginRepository.get().getMobile();
			if(userName.contains("+"))//入库时为86+***或+106****
				userName=userName.substring(userName.indexOf("+")+1);

		} else {
			userName = b.getString("username");
		}

		// Defaults to empty; it is only sent with the registration request, not the bind request.
		verifyCode = b.getString("vc","");
		cityNum = b.getString("citynum", "86+");
		mHttpClient = new YNController(this);
	}
	/** 
	 *点击“完成”
	 **/
	private void platformOnClick() {
		// A tap that Tool.isFastDoubleClick reports as a fast repeat does nothing.
		if (!Tool.isFastDoubleClick()) {
			String password = passwordET.getText().trim();
			String passwordConfirm = passwordConfirmET.getText().trim();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showMessage(mInstance, getString(R.string.enterpassword));//弹出提示编辑密码
				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else {
				// Allows only ASCII digits, ASCII punctuation and ASCII letters, 6 to 16
				// characters long: "abc12!" passes, while "abc 12" fails on the space and "abc1"
				// fails on length.
				if (password.matches("^[\\d\\p{Punct}a-zA-Z]*$")
						&& password.length() >= 6
						&& password.length() <= 16) {
					if (TextUtils.isEmpty(passwordConfirm)) {
						ToastUtil.showMessage(mInstance, getString(R.string.passwordillegality_toast));//提示密码格式错误
						MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
					} else {
						// The confirmation is checked by the same rule; the mismatch message
						// appears only once both entries pass it.
						if (passwordConfirm.matches("^[\\d\\p{Punct}a-zA-Z]*$")
								&& passwordConfirm.length() >= 6
								&& passwordConfirm.length() <= 16) {
							if (password.equals(passwordConfirm)) {
								MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_SUCCESS);
								mUsername = isNumeric(userName)? cityNum + userName : userName;
								// "-1" is sent unless loginMode is "5" and a stored tourist ID
								// exists; the stored values "0" and "000000000" also fall back to
								// "-1".
								String touristUerIdString = "-1";
								if(PreferenceWrapper.get("loginMode","0").equals("5"))
								{
									touristUerIdString = PreferenceWrapper.get("touristsModeUserID", "0");
									if(touristUerIdString.equals("0")||touristUerIdString.equals("000000000"))
										touristUerIdString = "-1";
								}
								if(mIsBindPhone) {
									// The bind request sends no verify code or tourist ID.
									mHttpClient.sendMessage(R.array.jw_card_bind_phone_set_password, new String[]{mUsername, password, passwordConfirm});
								} else
									HttpServiceHelper.setpassWord(getApplicationContext(), mUsername, password, passwordConfirm, verifyCode, touristUerIdString, new HttpCallback(this, true, true));
							} else {
								ToastUtil.showMessage(mInstance, getString(R.string.passwordandconfirmnotsame_toast));//两次密码不一致的提示
								MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
							}
						} else {
							ToastUtil.showMessage(mInstance, getString(R.string.passwordlengtherror_toast));//提示密码长度有错
							MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
						}
					}

				} else {
					ToastUtil.showMessage(mInstance, getString(R.string.passwordlengtherror_toast));//提示密码长度有错
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				}
			}
		}
	}

	/**
	 * Created with a dialog that shows and can be cancelled; onCreateDialog supplies that dialog
	 * and onFinally dismisses it.
	 */
	private class HttpCallback extends HttpRequestCallBack {

		HttpCallback(Context context, boolean showDialog, boolean cancelable) {
			super(context, showDialog, cancelable);
		}

		@SuppressLint("UseValueOf")
		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// Assumes every success response is a PellezoResponse carrying a data bean.
			PellezoResponse response = (PellezoResponse) resultData;
			ResponseDataBean responseData = response.getData();
			String bareUserName = "";
			if(userName.contains("+"))//入库时为86+***或+106****
				bareUserName=userName.substring(userName.indexOf("+")+1,userName.length());
			else
				bareUserName=userName;
			//存入user name 如果是手机号 去掉86或106
			PreferenceWrapper.put("username",bareUserName);

			//切换登录模式
			if(PreferenceWrapper.get("loginMode","5").equals("5"))
			{
				try
				{
					NavigatTabActivity.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// The mode is set to "1" on every success, whatever it was before.
			PreferenceWrapper.put("loginMode","1");

			String userId = responseData.getUserId();
			PreferenceWrapper.put("userID", userId);
			// Resets this user's stored timestamp to "0".
			PreferenceWrapper.put(userId, "timestamp", "0");
			String token = responseData.getToken();
			PreferenceWrapper.put("token", token);
			PreferenceWrapper.put("login", "1");
			PreferenceWrapper.put("registe", "1");

			//如果是第三方登陆存本地
			PreferenceWrapper.put("register_forthird_setPassword", "1");//是否第三方注册并设置密码

			((IPhoneUserEntity) UserLoginRepository.get()).setTimestamp(new Long(responseData.getTimestamp()))
					.setUserId(userId)
					.setToken(token)
					.setPassword(passwordET.getText().trim())
					.commit();

			//服务器未返回Token则进入登录界面
			if(TextUtils.isEmpty(token)) {
				// With no token the preferences are still committed, and then the user is sent to
				// the login screen and a LoginEvent is posted.
				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHONE_BINDING_FAILURE);
				PreferenceWrapper.commit();

				Intent intent = new Intent(mInstance, LoginActivity.class);
				mInstance.startActivity(intent);
				mInstance.finish();
				EventBus.getDefault().post(new AccountEvent.LoginEvent());
			} else {
				//跳转到首页
				PreferenceWrapper.put("token", token);
				// The token and timestamp are written again here before the single commit on this
				// branch.
				PreferenceWrapper.put(userId, "timestamp", "0");
				PreferenceWrapper.commit();

				if (mIsBindPhone) {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHONE_BINDING_SUCCESS);
					ToastUtil.makeText(mInstance, getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.REGISTER_SUCCESS);
					ToastUtil.makeText(mInstance, getString(R.string.registersuccess), Toast.LENGTH_SHORT).show();
				}

				// 登录后默认设置为第一次登录
				PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "batchcamera", "1");
				// The "newuser" flag is passed on to the main tabs, which replace any earlier
				// instance.
				Bundle bundle = new Bundle();
				bundle.putBoolean("newuser", true);
				NavigatTabActivity.startActivityAndClosePre(getApplicationContext(), bundle);
				Tool.hideSoftKeyBoard(mInstance);

				// An "@" in the account marks an email login: the country code is set to -1 and
				// completion is broadcast locally; any other account counts as a mobile login.
				if(userName.contains("@")) {
					JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_EMAIL);
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHONE_NOT_BINDING);
					((IPhoneUserEntity) UserLoginRepository.get()).setCountryCode(-1);
					LocalBroadcastManager.getInstance(mInstance).sendBroadcast(new Intent("EVENT_ON_E_MAIL_LOGIN_COMPLETED"));
					mInstance.finish();
				} else {
					JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_MOBILE);
					mInstance.finish();
				}
			}
		}

		@Override
		public void onServerError(Exception error) {
			// Server errors and I/O errors show the same slow-network toast.
			ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			String errorCode = resultData.getStatus();
			// Status "15" shows only the code-error toast; every other status also logs a
			// registration-failure analytics event.
			switch (errorCode) {
			case "15":
				ToastUtil.makeText(mInstance, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.REGISTER_FAILURE);
				ToastUtil.makeText(mInstance, getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
		}

		@Override
		public Dialog onCreateDialog() {
			// Created lazily and reused until onFinally dismisses it and sets it to null, so the
			// next request builds a new one.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mInstance);
				mProgressDialog.setMessage(getString(R.string.registing));
				mProgressDialog.setIndeterminate(true);
			}
			return mProgressDialog;
		}

		@Override
		public void onFinally() {
			// Runs after every outcome and makes the done button clickable again.
			SetPasswordButton.setClickable(true);
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			super.onFinally();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the back button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		// In bind mode, leaving calls LogoutDialog.loginOff before the screen closes.
		if(mIsBindPhone)
			LogoutDialog.loginOff(this);
		finish();
	}

	/**
	 * Broadcasts the bind success, marks the third-party user as having a password, and stores the
	 * bare userName, not the prefixed mUsername, as a mobile login.
	 */
	public void onBindSuccess(String response) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("EVENT_ON_BIND_PHONE_NUMBER_AND_SET_PASSWORD_SUCCESS"));
		ToastUtil.showImageToast(this, true, "设置成功");
		((IThirdUserEntity)UserLoginRepository.get()).setSetPassword(1).commit();

		PreferenceWrapper.put("username",userName);//存手机号
		PreferenceWrapper.put("loginMode","1");//手机登录
		finish();
	}

	/*
	 * 判断字符串是否都是数字
	 */
	public static boolean isNumeric(String str) {
		// The pattern is "[0-9]*", so "" returns true and "12a" returns false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Sets only the receiver flag, so initData takes the mobile number from the repository and
	 * verifyCode stays "".
	 */
	public static void open(Context context, boolean isOpenFromReceiver) {
		Intent intent = new Intent();
		intent.setClass(context, SetPasswordActivity.class);
		intent.putExtra(ARGUMENT_IS_OPEN_FROM_RECEIVER, isOpenFromReceiver);
		context.startActivity(intent);
	}

}
