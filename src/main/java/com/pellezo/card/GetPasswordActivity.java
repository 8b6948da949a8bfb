/*
 * Lets a user get a verification code for an account and check it, then hands the account and code
 * on to GetBackPasswordActivity to reset the password. A name containing "@" is sent as an email;
 * any other name gets the country-code prefix built in onCreate. onClick stores the trimmed name
 * and the email flag, and getVerifyCode and commit both read them. A failed request that returns
 * an rcode opens an image-code dialog, and that dialog calls getVerifyCode again. The screen is
 * closed by a local broadcast once the reset succeeds, and an SMS content observer fills in
 * received codes.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.SmsObserver;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.JwSearchBar;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.system.SystemUtil;

public class GetPasswordActivity extends BaseActivity {

	private EditText mUserNameView;
	private EditText mVerifyCodeView;
	private Button mGetVerificationCodeView;
	private Button mCommitView;
	private GetPasswordActivity mInstance;
	/**
	 * Set on each accepted click from whether the trimmed user name contains "@"; when false, the
	 * country-code prefix is put before the name in every request.
	 */
	private boolean mIsEmail;
	/**
	 * Prefix built once in onCreate by getUsername and put before phone numbers in both the code
	 * request and the code check.
	 */
	private String mCountryCode;
	private TimeCount mReGetTimer;
	private String mUserName;
	/**
	 * True from the start of getVerifyCode until TimeCount.onFinish runs; while true, the
	 * user-name listener keeps the get-code button disabled even when the field has text.
	 */
	private boolean isTimerCountDown;
	private boolean[] mEditStatusFlag;
	/**
	 * Holds the rcode from the most recent failure response and is sent with every following code
	 * request until the dialog's cancel replaces it with an empty string.
	 */
	private String rCodeString = null;
	/**
	 * Created while the activity is constructed, so it is bound to that thread; the image-download
	 * callbacks post through it so the dialog is only touched there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Created lazily by getCaptchaImage or getRcodeimage and reused for later images, then
	 * dismissed and cleared in onDestroy.
	 */
	private ImageCodeDiaglog diaglog;
	private SmsObserver mSmsObserver;
	public static final int SINGLE_DISPLAY_TIME = 1000;
	/**
	 * Only half of this value is used as the resend countdown; the tick interval is
	 * SINGLE_DISPLAY_TIME.
	 */
	public static final int GRAY_TIME = 60000;
	/**
	 * SETTING_PWD and SETTING_GET_PWD are compared against getKeyType() to choose the title and
	 * whether the user-name field can be edited.
	 */
	public static final int SETTING_GET_PWD = 2;
	public static final int SETTING_PWD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_verify);
		mInstance = this;
		initView();
		mCountryCode = getUsername(getString(R.string.bind_phone_default_country_code));
		// The countdown runs for 60000 / 2 = 30000 ms with a tick every 1000 ms, so the button is
		// locked for about 30 seconds after each request.
		mReGetTimer = new TimeCount(GRAY_TIME / 2, SINGLE_DISPLAY_TIME);
		// Lets a later step of the reset close this screen by broadcasting the success event; it
		// is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("EVENT_ON_RESET_PASSWORD_SUCCESS"));
		// Each code the observer extracts from an incoming SMS is written into the code field, and
		// that fires its text listener, which updates the commit button.
		mSmsObserver = new SmsObserver(mHandler, new SmsObserver.VerifyStatusListener() {
			@Override
			public void onReceived(String code) {
				mVerifyCodeView.setText(code);
			}
		});
		Uri smsUri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(smsUri, true, mSmsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		if (diaglog != null) {
			diaglog.dismiss();
			diaglog = null;
		}
		if (mSmsObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsObserver);
		}
		// Stops further onTick/onFinish calls, which would otherwise keep writing to the button
		// after the activity is gone.
		mReGetTimer.cancel();
	}

	/**
	 * The filter registered in onCreate only matches this one action, so the switch needs no other
	 * case. Only finish is called here, because GetBackPasswordActivity is started without closing
	 * this screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "EVENT_ON_RESET_PASSWORD_SUCCESS":
				mInstance.finish();
				break;
			}
		}
	};

	@Override
	public void finish() {
		// No field has the focus when none was tapped (touch mode gives no initial focus).
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	/**
	 * 初始化视图,并根据输入框内容改变按钮状态
	 */
	@Override
	public void initView() {
		findViewById(R.id.fragment_verify_back).setVisibility(View.VISIBLE);
		
		View cleanUserName = findViewById(R.id.fragment_verify_clean_user_name);
		TextView title = (TextView) findViewById(R.id.fragment_check_verification_code_title);
		mGetVerificationCodeView = (Button) findViewById(R.id.include_get_verification_code_button);
		mUserNameView = (EditText) findViewById(R.id.fragment_verify_user_name);
		mVerifyCodeView = (EditText) findViewById(R.id.fragment_verify_verify_code);
		mCommitView = (Button) findViewById(R.id.fragment_verify_commit);
		
		// SETTING_PWD shows the reset-password title and phone hint; every other key type shows
		// the get-back-password title.
		if (getKeyType() == SETTING_PWD) {
			String mLoginToSettingResetPassword = getString(R.string.resetpassword);
			title.setText(mLoginToSettingResetPassword);
			mCommitView.setText(mLoginToSettingResetPassword);
			mUserNameView.setHint(getString(R.string.hint_search_by_mobile));
		} else {
			title.setText(getString(R.string.getbackpasswordtitle));
			mCommitView.setText(getString(R.string.getbackpasswordtitle));
			mUserNameView.setHint(getString(R.string.usernameET));
			mUserNameView.setFocusable(true);
		}
		// In both settings modes the name is fixed, so its field is disabled and the keyboard is
		// brought up for the code field instead.
		if (getKeyType() == SETTING_PWD || getKeyType() == SETTING_GET_PWD) {
			mUserNameView.setEnabled(false);
			SystemUtil.showInputMethodManagerDelay(mVerifyCodeView);
		}
		String getPassWordUserName = getIntent().getStringExtra("username");
		SystemUtil.getInputMethodManager(getContext());
		// Index 0 belongs to the user name field and index 1 to the code field. Each flag records
		// whether its field is non-empty. Commit is enabled when the edited field is non-empty and
		// the other field's flag is already set.
		mEditStatusFlag = new boolean[2];
		
		mUserNameView.addTextChangedListener(new JwSearchBar.TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				boolean currentHasLens = s.length() > 0;
				// 从设置页进入时用户名不可编辑,不显示清除按钮
				if (getKeyType() != SETTING_PWD && getKeyType() != SETTING_GET_PWD) {
					cleanUserName.setVisibility(currentHasLens ? View.VISIBLE : View.GONE);
				}
				mGetVerificationCodeView.setEnabled(currentHasLens && !isTimerCountDown);
				mEditStatusFlag[0] = currentHasLens;
				if (currentHasLens && mEditStatusFlag[1]) {
					mCommitView.setEnabled(true);
				} else {
					mCommitView.setEnabled(false);
				}
			}
		});

		// The user-name listener is attached before this setText, so the prefilled "id" extra
		// already sets flag 0, the clear button and the get-code button.
		mUserNameView.setText(getIntentString("id"));
		mVerifyCodeView.addTextChangedListener(new JwSearchBar.TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				boolean currentHasLens = s.length() > 0;
				mEditStatusFlag[1] = currentHasLens;
				if (currentHasLens && mEditStatusFlag[0]) {
					mCommitView.setEnabled(true);
				} else {
					mCommitView.setEnabled(false);
				}
			}
		});
		// A non-empty "username" extra replaces the "id" value set above, and the listener runs
		// again.
		if (getPassWordUserName != null && getPassWordUserName.length() > 0) {
			mUserNameView.setText(getPassWordUserName);
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the double-click guard, so even an ignored click refreshes mUserName.
		mUserName = mUserNameView.getText().toString().trim();
		if (!Tool.isFastDoubleClick()) {
			mIsEmail = mUserName.contains("@");
			switch (v.getId()) {
			case R.id.fragment_verify_back:
				finish();
				break;
			case R.id.include_get_verification_code_button:
				// 当网络异常时，判断网络，如果网络出现异常，弹出提示：网络异常
				if (!Tool.hasInternet(this)) {
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
					break;
				}

				// This compares the untrimmed field text, while the request itself uses the
				// trimmed mUserName.
				if (("").equals(mUserNameView.getText().toString())) {
					ToastUtil.showMessage(this, getString(R.string.mobileisnull));
					break;
				}

				// Passing null sends no typed image code; any stored rCodeString is still sent.
				getVerifyCode(null);
				break;
			case R.id.fragment_verify_clean_user_name:
				mUserNameView.setText("");
				v.setVisibility(View.GONE);
				mUserNameView.requestFocus();
				LoginActivity.keyboardAccording(this);
				break;
			case R.id.fragment_verify_commit:
				commit();
				break;
			}
		}
	}

	/**
	 * 提交数据
	 */
	private void commit() {
		String verifyCode = mVerifyCodeView.getText().toString().trim();
		String userName;
		// Builds the same account string as getVerifyCode, so the checked account matches the one
		// the code was sent to; for example "44+" and "7700900123" give "44+7700900123".
		if (mIsEmail) {
			userName = mUserName;
		} else {
			userName = mCountryCode + mUserName;
		}
		// Only exactly four digits are sent to the server: "0123" passes, while "123" or "12a4"
		// goes to the else branch and shows the incorrect-code message.
		if (verifyCode.matches("^[0-9]*$") && verifyCode.length() == 4) {
			final String account = userName;
			HttpServiceHelper.verifyCode(getApplicationContext(), userName, verifyCode, new HttpRequestCallBack(mInstance, true, true) {

				@Override
				public void onSuccessReceive(BaseResponse resultData) {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.RETRIEVE_PASSWORD_SUCCESS);
					// The full account, including any country prefix, is passed on with the
					// checked code. "mFrom" is "email" for phone numbers too.
					Intent intent = new Intent(mInstance, GetBackPasswordActivity.class);
					intent.putExtra("username", account);
					intent.putExtra("mFrom", "email");
					intent.putExtra("verifycode", verifyCode);
					mInstance.startActivity(intent);
					MobclickAgent.onEvent(mInstance, UmengKey.RETRIEVE_PASSWORD);
				}

				@Override
				public void onServerError(Exception e) {
					ToastUtil.makeText(mInstance, getString(R.string.checkfail), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailureReceive(BaseResponse resultData) {
					// 验证码不对申请校验码
					mReGetTimer.cancel();
					mReGetTimer.onFinish();
					mGetVerificationCodeView.setText(getString(R.string.send_captcha_code));
					String status = resultData.getStatus();
					// The rcode check comes first, so a response with an rcode opens the image
					// dialog whatever its status.
					if (resultData instanceof PellezoResponse && ((PellezoResponse) resultData).getData() != null && !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode()) ) {
						// As on the get-code path, this rcode is stored in rCodeString and used
						// for the image.
						String rocodeString = ((PellezoResponse) resultData).getData().getRcode();
						rCodeString = rocodeString;
						getRcodeimage(rocodeString);
					} else if ("12".equals(status)) {
						ToastUtil.makeText(mInstance, getString(R.string.paramerror), Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(JwApplication.mContext, UmengKey.RETRIEVE_PASSWORD_FAILURE);
						ToastUtil.makeText(mInstance, getString(R.string.codemust_is_not_correct), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onIoError(Exception error) {
					ToastUtil.makeText(mInstance, getString(R.string.checkfail), Toast.LENGTH_SHORT).show();
				}
				@Override
				public Dialog onCreateDialog() {
					return ProgressDialog.show(mInstance, "", GetPasswordActivity.this.getString(R.string.codeing), true);
				}
			});
		} else {
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.RETRIEVE_PASSWORD_FAILURE);
			ToastUtil.showMessage(mInstance, getString(R.string.codemust_is_not_correct));
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerifyCode(String rdode) {
		// The countdown starts before the request is sent, so the button is already locked while
		// the request is in flight.
		mReGetTimer.start();
		isTimerCountDown = true;
		MobclickAgent.onEvent(JwApplication.mContext, UmengKey.RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE);
		String account;
		if (mIsEmail) {
			account = mUserName;
		} else {
			account = mCountryCode + mUserName;
		}
		// Sends both the rcode stored from the last failure and the image code typed in the
		// dialog, or null when the request came from the button.
		HttpServiceHelper.getBackPassword4mobile2code(getApplicationContext(), account,rCodeString,rdode, new HttpRequestCallBack(this, true, true) {
			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				ToastUtil.makeText(GetPasswordActivity.this, getString(R.string.sendsuccess), Toast.LENGTH_SHORT).show();
				SystemUtil.showInputMethodManagerNow(mVerifyCodeView, null);
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				// As in commit, the countdown is ended early so the user can retry straight away.
				mReGetTimer.cancel();
				mReGetTimer.onFinish();
				mGetVerificationCodeView.setText(getString(R.string.send_captcha_code));
				String status = resultData.getStatus();
				if (resultData instanceof PellezoResponse && ((PellezoResponse) resultData).getData() != null && !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode())) {
					rCodeString = ((PellezoResponse) resultData).getData().getRcode();
					getCaptchaImage(rCodeString);
				} else if ("407".equals(status)) {
					new JwAlertDialog.Builder(GetPasswordActivity.this).setTitle(getString(R.string.prompt))
							.setMessage(getString(R.string.getbackpasswordstr1)).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				} else if ("1".equals(status)) {
					ToastUtil.makeText(GetPasswordActivity.this, getString(R.string.nomobileaccount), Toast.LENGTH_SHORT).show();
				} else {
					ToastUtil.makeText(GetPasswordActivity.this, getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onServerError(Exception e) {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
			}

			@Override
			public void onIoError(Exception error) {
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
			}
		});
	}

	private void getCaptchaImage(final String imageurl) {
		// The listener is set only when the dialog is first created; confirm requests a new code
		// with the typed image code, and change requests one with null.
		if (diaglog == null) {
			diaglog = new ImageCodeDiaglog(this);
			diaglog.setListener(new ImageCodeDiaglog.onListener() {
				@Override
				public void onConfirm(String rcode) {
					getVerifyCode(rcode);
				}

				@Override
				public void onChange() {
					getVerifyCode(null);
				}

				@Override
				public void onCancel() {
					// Clears the stored rcode so later requests send an empty one.
					rCodeString = "";
				}

			});
		}
		DownImageTool.getInstance().downImage(imageurl, new DownImageCallBack() {
			@Override
			public void onSuccess(final Bitmap bitmap) {
				// The null check covers a download that finishes after onDestroy has cleared the
				// dialog. The dialog is shown before the image is set, and if it is already open
				// only the image is replaced.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (diaglog != null) {
							if (!diaglog.isShowing()) {
								diaglog.show();
								diaglog.setImage(bitmap);
							} else {
								diaglog.setImage(bitmap);
							}
						}
					}
				});

			}

			@Override
			public void onFail(int responseCode) {
				ToastUtil.makeText(GetPasswordActivity.this, getString(R.string.networkfail), Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 国内手机号拼接国家码
	 */
	public String getUsername(String country) {
		// Drops the first character and appends "+", so "+44" becomes "44+". A string shorter than
		// one character makes substring throw.
		String username = country.substring(1, country.length());
		return username + "+";
	}

	/**
	 * Inner class, so its callbacks write directly to the activity's button and countdown flag.
	 */
	class TimeCount extends CountDownTimer {
		TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			isTimerCountDown = false;
			mGetVerificationCodeView.setText(getString(R.string.re_get));
			mGetVerificationCodeView.setEnabled(true);
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 12800 ms remaining shows as 12.
			mGetVerificationCodeView.setText(getString(R.string.reget_, millisUntilFinished / 1000));
			mGetVerificationCodeView.setEnabled(false);
		}
	}

	/**
	 * Puts currentItem under the key "1" and the account under "id"; initView uses "id" to prefill
	 * the user-name field.
	 */
	public static void open(Context context, String id, int currentItem) {
		Intent intent = new Intent(context, GetPasswordActivity.class);
		intent.putExtra("1", currentItem);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	/**
	 * Same dialog setup and image download as getCaptchaImage, used from the code-check failure
	 * path, with the failure toast shown on mInstance.
	 */
	private void getRcodeimage(final String imageurl) {
		if (diaglog == null) {
			diaglog = new ImageCodeDiaglog(this);
			diaglog.setListener(new ImageCodeDiaglog.onListener() {
				@Override
				public void onConfirm(String rcode) {
					getVerifyCode(rcode);
				}

				@Override
				public void onChange() {
					getVerifyCode(null);
				}

				@Override
				public void onCancel() {
					rCodeString = "";
				}

			});
		}
		DownImageTool.getInstance().downImage(imageurl, new DownImageCallBack() {
			@Override
			public void onSuccess(final Bitmap bitmap) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (diaglog != null) {
							if (!diaglog.isShowing()) {
								diaglog.show();
								diaglog.setImage(bitmap);
							} else {
								diaglog.setImage(bitmap);
							}
						}
					}
				});

			}

			@Override
			public void onFail(int responseCode) {
				ToastUtil.makeText(mInstance, getString(R.string.networkfail), Toast.LENGTH_SHORT).show();
			}

		});
	}

}
