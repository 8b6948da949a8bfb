/*
 * Drives a login screen that takes a phone number and an SMS code. Text in the phone field enables
 * the send-code timer and the clear button, and text in the code field enables the login button.
 * Sending a code and logging in each go through an OnYNBackListener. Its checkParams reads and
 * checks the phone number and hashes it with a salt, getHttpValue supplies the request arguments,
 * and the success and fail callbacks act on the server's JSON. An SmsReceiver fills the code field
 * when a message arrives and is unregistered in onDestroy.
 */
package com.pellezo.card.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.OauthActivity4Scope;
import com.pellezo.card.R;
import com.pellezo.card.RegisterActivity;
import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.login.CodeController;
import com.pellezo.card.controller.login.LoginController;
import com.pellezo.card.tool.MD5Util;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.review.YNTimerTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.SmsReceiver;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

/**
 * 验证码登陆
 */
public class CodeLoginActivity extends BaseFirstActivity {

	private CodeController mCodeController;
	private View mDeleteView;
	private EditText mEditText, mVerifyCodeText;
	/**
	 * mUserName and mSecret are overwritten by whichever checkParams ran last, and both listeners
	 * share them. mRcode and mCode stay null until an image code is entered, and every later code
	 * request then sends them.
	 */
	private String mUserName, mSecret, mCode, mRcode;
	private YNTimerTextView mYNTimerTextView;
	private YNTextView mYNTextView;
	private LoginController mLoginController;
	private SmsReceiver mSmsReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the layout, the title and the label of the right top-bar button, whose click goes
		// to onRightButtonClick.
		super.onCreate(savedInstanceState, R.layout.activity_code_login, R.string.jw_code_first_login, R.string.jw_register);
	}
	
	@Override
	protected void initTopBarView() {
		super.initTopBarView();
		mBarView.closeLeftView();
	}
	
	@Override
	protected void initData() {
		super.initData();
		mLoginController = new LoginController(this);
		mCodeController = new CodeController(this);
		MobclickAgent.onEvent(JwApplication.mContext, "Login_By_Code");
	}
	
	protected void initView() {
		super.initView();
		mYNTimerTextView = (YNTimerTextView) findViewById(R.id.time);
		mYNTextView = (YNTextView) findViewById(R.id.login);
		mEditText = (EditText) findViewById(R.id.edit);
		mDeleteView = findViewById(R.id.x);
		mVerifyCodeText = (EditText) findViewById(R.id.verify_code);
	}

	protected void setViewData() {
		super.setViewData();
		setOnClickListenerIds(R.id.x, R.id.id_login, R.id.weibo_login);
		mYNTimerTextView.setOnBackListener(new OnSendCodeBackListener());
		mYNTextView.setOnBackListener(new OnLoginBackListener());
		mEditText.addTextChangedListener(new OnTextWatcher());
		mVerifyCodeText.addTextChangedListener(new OnVerifyCodeTextWatcher());
		// 电话号码填充
		String phone = getIntentString("phone");
		if(StringUtil.isEmpty(phone)) {
			phone = UserSharePreferences.getLoginPhone();
		}
		if(StringUtil.isPhoneNum(phone)) {
			mEditText.setText(phone);
		}
		
		// The clear button shows only while the phone field is focused and non-empty.
		// OnTextWatcher updates it while the user types.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				mDeleteView.setVisibility(hasFocus && mEditText.getText().length() != 0 ? View.VISIBLE : View.GONE);
			}
		});
		SystemUtil.showInputMethodManagerDelay(mEditText);
		mEditText.setSelection(mEditText.length());
		// A received code is written into the code field, which also fires OnVerifyCodeTextWatcher
		// and enables login. Focus then moves to the code field with the cursor at its end.
		mSmsReceiver = SmsReceiver.instance(this, new SmsReceiver.OnBackTextListener() {
			@Override
			public void onBackText(String text) {
				mVerifyCodeText.setText(text);
				SystemUtil.showInputMethodManagerNow(mVerifyCodeText, null);
				mVerifyCodeText.setSelection(mVerifyCodeText.length());
			}
		});
		// The Weibo login button is hidden unless the Weibo package is installed.
		if(!SystemUtil.isPackage("com.sina.weibo")) {
			findViewById(R.id.weibo_login).setVisibility(View.GONE);
		}
	}
	
	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		startActivity(new Intent(this, RegisterActivity.class));
		MobclickAgent.onEvent(this, "RegBegin");
	}
	
	public void onClick(View view) {
		super.onClick(view);
		// Emptying both fields also makes the watchers disable the login button, and the send
		// timer too when it is ready.
		if (R.id.x == view.getId()) {
			mEditText.setText("");
			mVerifyCodeText.setText("");
			SystemUtil.showInputMethodManagerNow(mEditText, null);
		} else if (R.id.id_login == view.getId()) {
			// Switches to password login and carries over the phone text as typed.
			LoginActivity.open(this, 0, mEditText.getText().toString());
		} else if(R.id.weibo_login == view.getId()) {
			OauthActivity4Scope.open(this);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(mSmsReceiver != null) {
			unregisterReceiver(mSmsReceiver);
		}
	}
	
	private class OnSendCodeBackListener extends OnYNBackListener {

		public boolean checkParams() {
			mUserName = mEditText.getText().toString().trim();
			// Only the length of the trimmed text is checked, so "138 0013 8000" (13 characters)
			// fails. Here it returns true after the toast, without calling super.checkParams.
			if (mUserName.length() != 11) {
				ToastUtil.showNormalMessage("请输入正确的手机号码");
				return true;
			}
			// 用户名加盐后取MD5
			mSecret = MD5Util.md5(mUserName + "YOUR_SMS_SECRET_SALT");
			return super.checkParams();
		}

		public String[] getHttpValue() {
			SystemUtil.closeInputMethodManager(mEditText);
			// Argument order is secret, phone, rcode, code. The last two are null until a 403 has
			// been handled.
			return new String[] { mSecret, mUserName, mRcode, mCode };
		}
		
		public void onHttpSuccess(View view, int id, Object object) {
			super.onHttpSuccess(view, id, object);
			SystemUtil.showInputMethodManagerNow(mVerifyCodeText, null);
		}
		
		public void onHttpFail(View view, int id, Object object) {
			super.onHttpFail(view, id, object);
			JSON json = new JSON(object.toString());
			String status = json.getString("status");
			// On status 403 the server's data.rcode values go to the image-code prompt. The answer
			// is stored, and onStartClick then sends again with it. Any other status shows the
			// "too many codes" toast.
			if ("403".equals(status)) {
				mCodeController.showInputImageCode(json.getStrings("data.rcode"), new CodeController.OnImageCodeListener() {
					@Override
					public void onImageCode(String rcode, String code) {
						mRcode = rcode;
						mCode = code;
						mYNTimerTextView.onStartClick();
					}
				});
			} else {
				ToastUtil.showNormalMessage("发送验证码过多，请明天再试");
			}
			// After any failure, focus returns to the phone field with the cursor at the end.
			SystemUtil.showInputMethodManagerNow(mEditText, null);
			mEditText.setSelection(mEditText.length());
		}
	}

	private class OnLoginBackListener extends OnYNBackListener {
		/**
		 * Captured in checkParams, so the request sends the code as it was when checked.
		 */
		String code;
		public boolean checkParams() {
			mUserName = mEditText.getText().toString().trim();
			if (mUserName.length() != 11) {
				ToastUtil.showNormalMessage("请输入正确的手机号码");
				return true;
			}
			// The code is neither trimmed nor length-checked. Only the watcher's non-empty rule
			// gates it.
			code = mVerifyCodeText.getText().toString();
			// 用户名加盐后取MD5
			mSecret = MD5Util.md5(mUserName + "YOUR_SMS_SECRET_SALT");
			SystemUtil.closeInputMethodManager(mEditText);
			return super.checkParams();
		}

		public String[] getHttpValue() {
			// Same secret and phone as for sending, plus the typed code and the fixed login type
			// "1".
			return new String[] { mSecret, mUserName, code, "1" };// 加密的用户名，用户名，验证码，登录类型
		}
		
		public void onHttpSuccess(View view, int id, Object object) {
			super.onHttpSuccess(view, id, object);
			JSON json = new JSON(object.toString());
			String userId = json.getString("userId");
			String countryCode = json.getString("countryCode");
			String token = json.getString("token");
			String setPwd = json.getString("setPassword");
			// setPassword "1" maps to a fixed non-empty string, and any other value, or none, maps
			// to "". The result goes to saveUserInfo with the raw response.
			if("1".equals(setPwd)) {
				setPwd = "123456789@@@@@@123456789";
			} else {
				setPwd = "";
			}
			mLoginController.saveUserInfo(userId, countryCode, mUserName, token, setPwd, object.toString());
		}

		public void onHttpFail(View view, int id, Object object) {
			super.onHttpFail(view, id, object);
			JSON json = new JSON(object.toString());
			String status = json.getString("status");
			// Status 108 clears the code field and refocuses it. Other failures get only the base
			// handling.
			if("108".equals(status)) {
				SystemUtil.showInputMethodManagerNow(mVerifyCodeText, null);
				mVerifyCodeText.setText("");
			}
		}
	}

	private class OnTextWatcher extends YNTextWatcher {
		public void afterTextChanged(Editable editable) {
			super.afterTextChanged(editable);
			// Runs only while the timer is in STATUS_READY. In any other state the timer's enabled
			// flag and the clear button are left unchanged.
			if (mYNTimerTextView.getStatus() == YNTimerTextView.STATUS_READY) {
				if (editable.length() == 0) {
					mDeleteView.setVisibility(View.INVISIBLE);
					mYNTimerTextView.setEnabled(false);
				} else {
					mYNTimerTextView.setEnabled(true);
					mDeleteView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class OnVerifyCodeTextWatcher extends YNTextWatcher {
		public void afterTextChanged(Editable editable) {
			super.afterTextChanged(editable);
			if (editable.length() == 0) {
				// Login stays disabled while the code field is empty.
				mYNTextView.setEnabled(false);
			} else {
				mYNTextView.setEnabled(true);
			}
		}
	}

	public boolean isCloseLeftButton() {
		// Reads the "isClose" extra, which is false when absent.
		return getIntent().getBooleanExtra("isClose", false);
	}
	
	public static void open(Context activity) {
		// Uses isClose true and an empty phone, so setViewData falls back to the stored login
		// phone.
		open(activity, true, "");
	}

	public static void open(Context activity, boolean isClose, String phone) {
		Intent intent = new Intent(activity, CodeLoginActivity.class);
		intent.putExtra("isClose", isClose);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}
}
