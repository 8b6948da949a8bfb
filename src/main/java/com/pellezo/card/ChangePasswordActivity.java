/*
 * Lets the user either set a first password or change an existing one. The choice rests on the
 * stored "register_forthird_setPassword" flag and, when that flag is neither "0" nor "1", on the
 * login state read from JwApplication when the activity is built. onCreate picks the title and
 * hint with the same decision that the submit button uses to call networkSetPassword or
 * networkChangePassword. Both paths check the two inputs in the same order, hash them with MD5Util
 * and send them with the stored user ID and token. On success a one-button remind box appears
 * whose press opens mToJumpActivity; the back button and back key return to MyAccountActivity
 * carrying changeUserName.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity {

	public static final int MESSAGE_REQUEST_LOGIN = -200001;
	/**
	 * Type code passed to showRemindBox and matched again in onRemindBoxLeftButtonClick to know
	 * which dialog was confirmed.
	 */
	private static final int ON_DIALOG_POSITIVE = 10;
	/**
	 * 设置密码输入框
	 */
	private EditText passwordET;
	/**
	 * 确认密码输入框
	 */
	private EditText passwordConfirmET;
	/**
	 * 设置密码按钮
	 */
	private Button SetPasswordButton;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	private String cityNum = "";
	private String verifyCode;
	protected boolean isAlertDialog;
	private ProgressDialog dialog;
	private String userName;
	private String changeUserName;
	/**
	 * Set only in the success callbacks, just before the remind box is shown, so it is filled by
	 * the time onRemindBoxLeftButtonClick builds its intent.
	 */
	private Class mToJumpActivity;
	/**
	 * 当前app登录状态
	 */
	private int loginState = JwApplication.mJwApplication.getmLoginState();
	/**
	 * 是否设置过密码
	 */
	private String hasPassword = "";
	/**
	 * 设置密码输入框的文本字符串
	 */
	private String mPassword;
	/**
	 * 确认密码输入框的文本字符串
	 */
	private String mPasswordConfirm;
	/**
	 * 修改密码时候的旧密码
	 */
	private String mOldPassword;
	/**
	 * 标题
	 */
	private TextView titleTextView;
	
	private Bundle bundle;
	private TextView hintTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);
		passwordET = (EditText) findViewById(R.id.set_password);
		passwordConfirmET = (EditText) findViewById(R.id.set_password_again);		
		SetPasswordButton = (Button) findViewById(R.id.setPWButton);			
		backButton = (Button) findViewById(R.id.setPWbackButton);	    
		titleTextView = (TextView) findViewById(R.id.title_Tv);
		hintTv=(TextView) findViewById(R.id.hintTv);
		
		Intent mIntent = getIntent();   //获取之前创建该Layout的Intent
		
		// Read with a null default; "0" means no password yet, "1" means one exists, and anything
		// else, including null, falls through to the login-state branch below.
		hasPassword = PreferenceWrapper.get("register_forthird_setPassword",
				null);
		
		mOldPassword=mIntent.getStringExtra("oldpassword");
		changeUserName=mIntent.getStringExtra("changeUserName");
		
		if ("0".equals(hasPassword)) { // 表明没有设置过密码				
			titleTextView.setText(getResources()
					.getString(R.string.passwordset));
			// When the login state matches neither the mobile pair nor the email pair, hintTv
			// keeps its layout text; in the "1" branch the title is also left as the layout sets
			// it.
			if (SysConstants.LOGIN_STATE_MOBILE == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
				hintTv.setText(getResources().getString(R.string.setpassword_hint));
			} else if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ) {
				hintTv.setText(getResources().getString(R.string.setpassword_hint_foremail));
			}
			
		} else if ("1".equals(hasPassword)) { // 表明设置过密码				
			if (SysConstants.LOGIN_STATE_MOBILE == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {				
				hintTv.setText(getResources().getString(R.string.changepassword_hint));
			} else if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ) {				
				hintTv.setText(getResources().getString(R.string.changepassword_hint_foremail));
			}
		} else { // 未记录是否设置过密码,按登录方式区分				
			// With no stored flag, only the two Sina states are treated as needing a first
			// password, and every other state as a change.
			if (SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {  //新浪登录方式
				titleTextView.setText(getResources().getString(R.string.passwordset));
				// Inside this branch loginState is one of the two Sina states, so
				// LOGIN_STATE_SINA_MOBILE gets the mobile hint and LOGIN_STATE_SINA_EMAIL the
				// email hint.
				if (SysConstants.LOGIN_STATE_MOBILE == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
					hintTv.setText(getResources().getString(R.string.setpassword_hint));
				} else if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ) {
					hintTv.setText(getResources().getString(R.string.setpassword_hint_foremail));
				}
			} else {
				titleTextView.setText(getResources()
						.getString(R.string.change_password));
				if (SysConstants.LOGIN_STATE_MOBILE == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
					hintTv.setText(getResources().getString(R.string.changepassword_hint));
				} else if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ) {
					hintTv.setText(getResources().getString(R.string.changepassword_hint_foremail));
				}
				
			}

		}

		// 返回我的账号页面
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangePasswordActivity.this,
						MyAccountActivity.class);
				// changeUserName from the launching intent is passed back so the account page gets
				// the same value it sent.
				intent.putExtra("changeUserName", changeUserName);
				startActivity(intent);
				finish();
			}
		});

		// 设置密码按钮监听
		SetPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses for which Tool.isFastDoubleClick() returns true are ignored; the
				// branches below mirror onCreate's title choice, so the request sent matches the
				// screen shown.
				if(!Tool.isFastDoubleClick()){
					if (("0").equals(hasPassword)) { // 没有设置过密码
						networkSetPassword();
					} else if (("1").equals(hasPassword)) {// 设置过密码
															
						networkChangePassword();
					}else{
						if (SysConstants.LOGIN_STATE_SINA_EMAIL == loginState ||SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {  //新浪登录方式
							networkSetPassword();
						} else {
							networkChangePassword();
						}
					}
				}
			}
		});
	}

	private void ackAlertDialog(String message) {
		// The single button's press reaches onRemindBoxLeftButtonClick with ON_DIALOG_POSITIVE.
		showRemindBox(new String[] { "确定" }, message,
				getString(R.string.prompt), ON_DIALOG_POSITIVE);
	}

	@Override
	protected void onRemindBoxLeftButtonClick(int type) {
		super.onRemindBoxLeftButtonClick(type);
		Intent myIntent;
		switch (type) {
		case ON_DIALOG_POSITIVE:
			myIntent = new Intent(this, mToJumpActivity);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already runs in this task, the
			// activities above it are closed instead of stacking a new copy on top.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true after opening the account page; every other
		// key goes to the base class.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Intent intent = new Intent(ChangePasswordActivity.this,
						MyAccountActivity.class);
				intent.putExtra("changeUserName", changeUserName);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * matches() needs the whole string to fit "[0-9]*", so "123" gives true, "12a" gives false,
	 * and the empty string gives true.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 网络访问,设置密码
	 */
	private void networkSetPassword() {
		// Trimmed values are used for the empty check, the length check and the comparison.
		mPassword = passwordET.getText().toString().trim();
		mPasswordConfirm = passwordConfirmET.getText().toString().trim();
		
		/*
		 * 1.判断是否为空 
		 * 2.密码合法性
		 * 3.判断长度
		 * 4.判断两次输入结果是否一致 
		 */
		
		if (TextUtils.isEmpty(mPassword)) {
			ToastUtil.showMessage(this, getString(R.string.enterpassword));
			return;
		}
		
		// The character check runs on the untrimmed text and allows only ASCII letters, digits and
		// ASCII punctuation, so a password typed with a leading or trailing space fails here even
		// though trimming would remove it.
		if (!passwordET.getText().toString().matches("^[\\d\\p{Punct}a-zA-Z]*$")) {
			ToastUtil.showMessage(this, getString(R.string.passwordillegality_toast));
			return;
		}
		
		// Both bounds are inclusive: 5 characters are rejected, 6 and 20 are accepted, 21
		// rejected.
		if (mPassword.length() < 6 || mPassword.length() > 20) {
			ToastUtil.showMessage(this, getString(R.string.passwordlengtherror_toast));
			return;
		}
		
		// Only the trimmed values must match, so "abc123" and "abc123 " count as the same.
		if (!mPassword.equals(mPasswordConfirm)) {
			ToastUtil.showMessage(this, getString(R.string.passwordandconfirmnotsame_toast));
			return;
		}
		
		String password = MD5Util.md5(mPassword);
		String passwordConfirm = MD5Util.md5(mPasswordConfirm);

		// A missing user ID or token is sent as "0".
		String userId = PreferenceWrapper.get("userID",
				"0");
		String token = PreferenceWrapper.get("token", "0");

		HttpServiceHelper.setPassword4third(this, userId,
				password, passwordConfirm, token, new HttpRequestCallBack(
						this, true, true) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						// Storing "1" makes the next opening of this screen show the change path.
						PreferenceWrapper
								.put("register_forthird_setPassword", "1");
						PreferenceWrapper.commit();

						mToJumpActivity = MyAccountActivity.class;
						if (("1").equals(hasPassword)) {
							ackAlertDialog(getResources().getString(
									R.string.changepassword_success));
						} else {
							ackAlertDialog(getResources().getString(
									R.string.setpassword_success));
						}
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil.showImageToast(getApplicationContext(),
								getApplicationContext().getString(
										R.string.network_isslow),
										R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						// Status "409" means the server already holds a password; the flag is
						// stored as "1" so the next visit uses the change path, but
						// mToJumpActivity stays unset and the user remains on this screen.
						if (resultData.getStatus().equals("409")) {
							PreferenceWrapper.put("register_forthird_setPassword", "1");
							PreferenceWrapper.commit();
							
							ToastUtil.makeText(
									ChangePasswordActivity.this,
									getResources().getString(R.string.has_setpassword),
									Toast.LENGTH_SHORT).show();
						} else {
							// Every other failure status gets the same generic message; the
							// response content is not shown.
							ToastUtil.makeText(
									ChangePasswordActivity.this,
									getString(R.string.set_password_islose),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onIoError(Exception error) {
						ToastUtil.showImageToast(getApplicationContext(),
								getApplicationContext().getString(
										R.string.network_isslow),
										R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}
				});
	}
	
	/**
	 * 网络访问，修改密码
	 */
	private void networkChangePassword() {
		mPassword = passwordET.getText().toString().trim();
		mPasswordConfirm = passwordConfirmET.getText().toString().trim();
		
		/*
		 * 1.判断是否为空 
		 * 2.密码合法性
		 * 3.判断长度
		 * 4.判断两次输入结果是否一致 
		 */
		
		if (TextUtils.isEmpty(mPassword)) {
			ToastUtil.showMessage(this, getString(R.string.enterpassword));
			return;
		}
		
		if (!passwordET.getText().toString().matches("^[\\d\\p{Punct}a-zA-Z]*$")) {
			ToastUtil.showMessage(this, getString(R.string.passwordillegality_toast));
			return;
		}
		
		if (mPassword.length() < 6 || mPassword.length() > 20) {
			ToastUtil.showMessage(this, getString(R.string.passwordlengtherror_toast));
			return;
		}
					
		if (!mPassword.equals(mPasswordConfirm)) {
			ToastUtil.showMessage(this, getString(R.string.passwordandconfirmnotsame_toast));
			return;
		}
		
		String password = MD5Util.md5(mPassword);		
		String passwordConfirm = MD5Util.md5(mPasswordConfirm);

		String userId = PreferenceWrapper.get("userID",
				"0");
		String token = PreferenceWrapper.get("token", "0");
		// The old password comes from the "oldpassword" extra of the launching intent and is
		// hashed like the new one before sending.
		String oldPassword = MD5Util.md5(mOldPassword);
		
		HttpServiceHelper.changePassword(this,userId,password, passwordConfirm, token, oldPassword,
				new HttpRequestCallBack(this, true, true) {

					@Override
					public void onSuccessReceive(BaseResponse response) {
						// Unlike the set path, success here does not touch the stored flag.
						mToJumpActivity = MyAccountActivity.class;
						ackAlertDialog(getResources().getString(
								R.string.changepassword_success));
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil.showImageToast(getApplicationContext(),
								getApplicationContext().getString(R.string.network_isslow),
								R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailureReceive(BaseResponse response) {
						// Any failure status shows the same message; the response is not
						// inspected.
						ToastUtil
								.makeText(
										ChangePasswordActivity.this,
										getString(R.string.change_password_islose),
										Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onIoError(Exception error) {
						ToastUtil.showImageToast(getApplicationContext(),
								getApplicationContext().getString(R.string.network_isslow),
								R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}
				});
	}

}
