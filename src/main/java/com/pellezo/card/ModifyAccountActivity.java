/*
 * Lets the user replace the login account with a new phone number or email, chosen by the login
 * state read at creation, and submits the change through HttpServiceHelper.bindUserName.
 * requestBind validates the input by state; for phone accounts it joins the country code shown in
 * registernum with the typed number. If a failure response carries an rcode, the activity
 * downloads that image into ImageCodeDiaglog, and confirming the dialog resubmits with the typed
 * code while rCodeString keeps the rcode. On success it saves the password flag, opens
 * ModifyAccountFinishActivity and finishes; the local broadcast "EVENT_CHANGE_ACCOUNT_SUCCESS"
 * also finishes it.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.WithClearerEditText;
import com.yn.framework.system.StringUtil;

/***
 * 修改登录账号（手机号或邮箱）界面.
 */
public class ModifyAccountActivity extends BaseActivity {
	private String cityName = "";
	/**
	 * Created on the first failure that carries an rcode and reused afterwards, so one listener
	 * serves every retry; dismissed and cleared in onDestroy.
	 */
	private ImageCodeDiaglog diaglog;
	/**
	 * Filled from the success response, possibly raised to "1", then saved and handed to the
	 * finish screen.
	 */
	private String hasPassword = "";
	private LinearLayout register_num_rl;//区号布局
	private TextView registernum;//区号
	/**
	 * Read from preferences with "86" as fallback; only the old phone username uses it, while the
	 * new one takes the code displayed in registernum.
	 */
	private String countryCode;//默认区号
	/**
	 * Current login name from preferences, "0" when absent; sent as the old account and passed on
	 * as "oldusername".
	 */
	private String mUsername;
	private TextView page_Hint_Tv;//页面提示
	private volatile boolean mCanceled;
	private TextView topGroupTV;//title
	private ProgressDialog mDialog;
	private Handler mHandler = new Handler();//手动刷新UI
	/**
	 * Null until a failure supplies an rcode; sent with the typed code on later requests, and set
	 * to empty when the dialog is cancelled.
	 */
	private String rCodeString = null;//图形验证码
	private String beforeActivity;//前一界面传来的标识
	private WithClearerEditText mMobileEditText;//修改账号的输入框
	/**
	 * Selects phone or email handling; a value matching none of the four constants leaves the
	 * titles unset and never lets requestBind send a request.
	 */
	private int loginState;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifymobile);

		// Read once, so the whole screen keeps working in the state it opened with.
		loginState = JwApplication.mJwApplication.getmLoginState();

		topGroupTV = (TextView) this.findViewById(R.id.topGroupTV);
		page_Hint_Tv = (TextView) findViewById(R.id.page_Hint_Tv);
		register_num_rl = (LinearLayout) this.findViewById(R.id.ll_cityNum);
		registernum = (TextView) findViewById(R.id.registernum);
		countryCode = PreferenceWrapper.get("countryCode", "86");
		mUsername = PreferenceWrapper.get("username", "0");
		mMobileEditText = (WithClearerEditText) findViewById(R.id.modifymobile_ET);
		mMobileEditText.setText(getIntent().getStringExtra("mobile"));
		beforeActivity = getIntent().getStringExtra("from");
		JwApplication.mJwApplication.getmLoginState();

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("EVENT_CHANGE_ACCOUNT_SUCCESS"));

		// Must run after loginState and the views are assigned, because it reads both.
		initViewShow();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.modify_back) {
			Tool.hideSoftKeyBoard(ModifyAccountActivity.this);
			finish();
		} else if (view.getId() == R.id.modify_next) {
			if (!Tool.isFastDoubleClick()) {
				// Null because the first attempt carries no typed image code.
				requestBind(null);
			}
		} else if (view.getId() == R.id.registercity) {
		} else if (view.getId() == R.id.registernum) {
		}

	}

	/** 请求网络，修改账号 */
	private void requestBind(String rodeString) {
		// Connectivity is checked first, so nothing is validated or sent while offline.
		if (!Tool.hasInternet(ModifyAccountActivity.this)) {
			ToastUtil.showMessage(ModifyAccountActivity.this, R.string.hfh_network_shutdown, 0);
		} else {
			boolean isCorrect = false;// 防止因不正确输入 点下一步 再来验证
			if (mMobileEditText.getText().toString().trim().equals("")) {
				String error = null;
				if ((loginState == SysConstants.LOGIN_STATE_EMAIL || loginState == SysConstants.LOGIN_STATE_SINA_EMAIL)) {
					error = getString(R.string.emailnotnull);
				} else if ((loginState == SysConstants.LOGIN_STATE_MOBILE || loginState == SysConstants.LOGIN_STATE_SINA_MOBILE)) {
					error = getString(R.string.mobilenotnull);
				}
				ToastUtil.showMessage(ModifyAccountActivity.this, error);
			} else {
				String username = mMobileEditText.getText().toString().trim();
				if ((SysConstants.LOGIN_STATE_MOBILE == loginState || SysConstants.LOGIN_STATE_SINA_MOBILE == loginState)) {
					// The phone check depends on the selected country code text as well as the
					// number.
					if (!Tool.validateMoblie4City(username, registernum.getText().toString())) {
						ToastUtil.showMessage(ModifyAccountActivity.this, getString(R.string.mobileerror));
						isCorrect = false;
					} else {
						isCorrect = true;
					}
				} else if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
					// The email rule only applies when the stored name is itself a valid email;
					// otherwise, for example with the "0" default, any non-empty input passes.
					if (Tool.validateEmail(mUsername) && !Tool.validateEmail(username)) {
						ToastUtil.showMessage(ModifyAccountActivity.this, getString(R.string.emailerror));
						isCorrect = false;
					} else {
						isCorrect = true;
					}
				}

				if (isCorrect) {
					String userID = PreferenceWrapper.get("userID", "0");

					String oldUsername = "";
					String newUsername = "";
					if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
						oldUsername = mUsername;
						newUsername = mMobileEditText.getText().toString().trim();
					} else if (SysConstants.LOGIN_STATE_SINA_MOBILE == loginState || SysConstants.LOGIN_STATE_MOBILE == loginState) {
						// Both names take the form code+number: countryCode "86" and mUsername
						// "12345678" give "86+12345678"; registernum "+852" and input "87654321"
						// give "852+87654321" through getUsername.
						oldUsername = countryCode + "+" + mUsername;
						newUsername = getUsername(registernum.getText().toString()) + mMobileEditText.getText().toString().trim();
					}

					// rodeString is the code the user typed (null on the first try) and
					// rCodeString the rcode from the last failure.
					HttpServiceHelper.bindUserName(this, userID, oldUsername, newUsername, rodeString, rCodeString,
							new HttpRequestCallBack(ModifyAccountActivity.this, true, true) {

								@Override
								public Dialog onCreateDialog() {
									// Reuses the callback's default progress dialog and only
									// changes its message.
									ProgressDialog dialog = (ProgressDialog) super.onCreateDialog();
									dialog.setMessage(getString(R.string.getcodeing));
									return dialog;
								}

								@Override
								public void onSuccessReceive(BaseResponse resultData) {
									PellezoResponse response = (PellezoResponse) resultData;
									hasPassword = response.getData().getSetPassword();
									String mobile = mMobileEditText.getText().toString().trim();
									// A "0" from the server becomes "1" when the new input passes
									// either StringUtil phone check.
									if ("0".equals(hasPassword) && (StringUtil.isPhoneNum(mobile) || StringUtil.isPhoneNum86(mobile))) {
										hasPassword = "1";
									}


									// commit writes the flag so later screens can read it.
									PreferenceWrapper.put("register_forthird_setPassword", hasPassword);
									PreferenceWrapper.commit();

									Intent intent = new Intent(ModifyAccountActivity.this, ModifyAccountFinishActivity.class);
									Bundle bundle = new Bundle();
									// The finish screen gets the trimmed input without its country
									// code; "cityName" carries the prefix such as "852+" for
									// phones and is empty for email.
									bundle.putString("newusername", mMobileEditText.getText().toString().trim());
									bundle.putString("oldusername", mUsername);
									bundle.putString("hasPassword", hasPassword);

									if ((loginState == SysConstants.LOGIN_STATE_EMAIL || loginState == SysConstants.LOGIN_STATE_SINA_EMAIL)) {
										bundle.putString("cityName", "");
									} else {
										bundle.putString("cityName", getUsername(registernum.getText().toString()));
									}

									intent.putExtras(bundle);
									startActivity(intent);
									// Finishing removes this screen, so Back from the finish
									// screen skips it.
									finish();
								}

								@Override
								public void onFailureReceive(BaseResponse resultData) {
									resultData.getStatus();
									// A non-empty rcode outranks the status codes: it opens the
									// image dialog and is kept for the next request.
									if (resultData != null && resultData instanceof PellezoResponse && ((PellezoResponse) resultData).getData() != null
											&& !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode())) {
										getRcodeimage(((PellezoResponse) resultData).getData().getRcode());
										rCodeString = ((PellezoResponse) resultData).getData().getRcode();
									} else if (resultData.getStatus().equals("12")) {
										ToastUtil.showMessage(ModifyAccountActivity.this, getString(R.string.paramerror));
									} else if (resultData.getStatus().equals("21")) {
										String error = null;
										if ((loginState == SysConstants.LOGIN_STATE_EMAIL || loginState == SysConstants.LOGIN_STATE_SINA_EMAIL)) {
											error = getString(R.string.already_register_email);
										} else if ((loginState == SysConstants.LOGIN_STATE_MOBILE || loginState == SysConstants.LOGIN_STATE_SINA_MOBILE)) {
											error = getString(R.string.already_register_mobile);
										}
										ToastUtil.showMessage(ModifyAccountActivity.this, error);
									} else {
										ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail,
												0);
									}
								}

								@Override
								public void onServerError(Exception error) {
									ToastUtil.showMessage(ModifyAccountActivity.this, getString(R.string.paramerror));

								}

								@Override
								public void onIoError(Exception error) {
									ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);

								}

							});
				}
			}
		}// else
	}

	/**
	 * Resubmits without a typed code, so the next failure reply brings a fresh rcode and image
	 * into the same dialog.
	 */
	private void regetRcode() {
		requestBind(null);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK updates the displayed code, which then drives both
		// validation and the new username.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			registernum.setText(data.getStringExtra("num"));
		}
	}

	/**
	 * Drops the first character of the displayed code and appends "+", so "+86" becomes "86+"; the
	 * input must be non-empty.
	 */
	public String getUsername(final String num) {
		String username = num.substring(1, num.length());
		return username + "+";
	}

	/** 初始化显示 邮箱或者手机号修改 */
	private void initViewShow() {
		// Both mobile states show the country code row and both email states hide it; only the
		// title text differs between each pair.
		if (SysConstants.LOGIN_STATE_MOBILE == loginState) {
			topGroupTV.setText(R.string.modifymobile);
			register_num_rl.setVisibility(View.VISIBLE);
			page_Hint_Tv.setText(R.string.change_mobile_hint);
			mMobileEditText.setHint(R.string.hint_modif_mobile);
		} else if (SysConstants.LOGIN_STATE_EMAIL == loginState) {
			topGroupTV.setText(R.string.update_email);
			register_num_rl.setVisibility(View.GONE);
			page_Hint_Tv.setText(R.string.change_email_hint);
			mMobileEditText.setHint(R.string.hint_modif_mail);
		} else if (SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
			topGroupTV.setText(R.string.modifymobile_sina);
			register_num_rl.setVisibility(View.VISIBLE);
			page_Hint_Tv.setText(R.string.change_mobile_hint);
			mMobileEditText.setHint(R.string.hint_modif_mobile);
		} else if (SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
			topGroupTV.setText(R.string.update_email_sina);
			register_num_rl.setVisibility(View.GONE);
			page_Hint_Tv.setText(R.string.change_email_hint);
			mMobileEditText.setHint(R.string.hint_modif_mail);
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity goes away, and the null lets image callbacks
		// that arrive later see that it is gone.
		if (diaglog != null) {
			diaglog.dismiss();
			diaglog = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();

	}

	/** 获取图形验证码 */
	private void getRcodeimage(String imagecode) {
		if (diaglog == null) {
			diaglog = new ImageCodeDiaglog((this));
			diaglog.setListener(new ImageCodeDiaglog.onListener() {

				@Override
				public void onConfirm(String code) {
					requestBind(code);
				}

				@Override
				public void onChange() {
					regetRcode();
				}

				@Override
				public void onCancel() {
					rCodeString = "";
				}
			});
		}
		// Runs on every rcode failure, including retries made while the dialog is already open.
		DownImageTool.getInstance().downImage(imagecode, new DownImageCallBack() {

			@Override
			public void onSuccess(final Bitmap bitmap) {
				// Posting to mHandler, created on the main thread with the activity, runs the
				// dialog updates on that thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The null check drops images that arrive after onDestroy.
						if (diaglog != null) {
							// The first image opens the dialog; later ones only replace the
							// picture.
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
			public void onFail(final int code) {
				// On download failure only a toast appears and the dialog is not opened.
				ToastUtil.makeText(ModifyAccountActivity.this, getString(R.string.networkfail), Toast.LENGTH_SHORT).show();

			}
		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Only the registered action reaches this receiver; the default branch ignores
			// anything else.
			switch (intent.getAction()) {
			case "EVENT_CHANGE_ACCOUNT_SUCCESS":
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts with no extras, so the input starts empty and the "from" extra is null.
	 */
	public static void open(final Context context) {
		Intent i = new Intent(context, ModifyAccountActivity.class);
		context.startActivity(i);
	}
}
