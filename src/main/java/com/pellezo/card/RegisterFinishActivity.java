/*
 * Handles the verification-code step after a user name (a mobile number or an email) has been
 * entered, either for a new mobile registration or for binding the name to a Weibo-linked account,
 * chosen by whether the "from" extra equals "weibo". onCreate reads the extras, shows the name in
 * the title and starts a 30-second countdown that keeps the resend button disabled. The finish
 * button accepts only a four-digit code and sends it through HttpServiceHelper, then opens a
 * password screen or finishes. The resend button calls regetMSNCode, which may get back an
 * image-code token. When it does, getRcodeimage shows ImageCodeDiaglog, and the dialog's answers
 * feed back into regetMSNCode along with the token kept in mRcode.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.settings.SetAndChangePasswordActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.util.regex.Pattern;

/**
 * userName and cityNum are read once in onCreate and reused by every request, and mFrom picks the
 * Weibo path or the registration path both in the submit handler and in regetMSNCode.
 */
public class RegisterFinishActivity extends BaseActivity {
	public static final int MESSAGE_REQUEST_LOGIN = -200001;
	public static final int GRAY_TIME = 60 * 1000;
	/**
	 * Tick interval in milliseconds for TimeCount, so the resend label updates once per second.
	 */
	public static final int SINGLE_DISPLAY_TIME = 1000;
	
	private EditText checkEditText;
	/**
	 * Progress dialog shared by the two submit requests; onCreateDialog builds it only when it is
	 * null, and onFinally dismisses it and sets it back to null, so each submit gets a fresh
	 * dialog.
	 */
	private ProgressDialog mDialog;
	private Button registerFinishButton, backButton, recoverButton;
	private Bundle bundle;
	private String userName = "", mFrom = "";
	private String verifyCode = "";
	private String cityNum = "";
	private TimeCount time;
	private String access_token = "";
	private String weiboUserId;
	private String weiboName;
	private String result;
	private TextView registerTitleTV;
	/**
	 * Value of the intent_params_action extra, default 0; after a successful Weibo bind, a value
	 * of 1 finishes here without opening SetAndChangePasswordActivity.
	 */
	private int mType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerfinish);
		
		checkEditText = (EditText) findViewById(R.id.yanzheng_ET);
		registerTitleTV = (TextView) findViewById(R.id.registerTitleTV);
		recoverButton = (Button) findViewById(R.id.re_registe_get);
		bundle = new Bundle();
		// When the intent has no extras, the else branch reads the same keys through
		// getStringExtra; that branch never reads intent_params_action, so mType stays 0.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("username");
			mFrom = bundle.getString("from");
			weiboUserId = bundle.getString("wbuid");
			mType = bundle.getInt("intent_params_action",0);
			// Without this key, cityNum keeps its initial empty string, so numeric names are sent
			// with no prefix.
			if (bundle.containsKey("citynum")) {// 国内手机号注册时要传的城市区号
				cityNum = bundle.getString("citynum");
			}
			if (bundle.containsKey("token")) {// 微博授权
				access_token = bundle.getString("token");
			}
			if (bundle.containsKey("wbName")) {
				weiboName = bundle.getString("wbName");
			}
			
		} else {
			userName = getIntent().getStringExtra("username");
			mFrom = getIntent().getStringExtra("from");
			weiboUserId = getIntent().getStringExtra("wbuid");
			cityNum = getIntent().getStringExtra("citynum");
			access_token = getIntent().getStringExtra("token");
			weiboName = getIntent().getStringExtra("wbName");
		}
		 // When cityNum is non-empty, the title shows the formatted area code, a space and the
		 // name; otherwise it shows the bare name.
		 registerTitleTV.setText(getString(R.string.yourmobile, !TextUtils.isEmpty(cityNum) ?Common.formatCityNum(cityNum)+" "+userName : userName)); 

		registerFinishButton = (Button) findViewById(R.id.registerfinishButton);
		backButton = (Button) findViewById(R.id.writemobileButton);
		if ("weibo".equals(mFrom)) {
			registerFinishButton.setText(getString(R.string.finish));
		}
		// Thirty seconds counted in one-second ticks; starting the timer here keeps the resend
		// button disabled from the moment the screen opens.
		time = new TimeCount(30 * 1000, SINGLE_DISPLAY_TIME);
		time.start();
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tool.hideSoftKeyBoard(RegisterFinishActivity.this);// 隐藏键盘
				finish();
			}
		});
		registerFinishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A rapid repeat tap, as judged by Tool.isFastDoubleClick, is dropped so the same
				// code is not submitted twice.
				if (Tool.isFastDoubleClick()) {
					return;
				}
				
				// Any exception thrown while the request is being built is caught below and shown
				// as the slow-network toast.
				try {
					if ("weibo".equals(mFrom)) {
						// The regex accepts only digits but also matches the empty string; the
						// next check rejects empty input and any length other than 4, and both
						// rejections show the same codemustfour message.
						if(checkEditText.getText().toString().matches("^[0-9]*$")){//为数字
							if (!TextUtils.isEmpty(checkEditText.getText().toString()) && checkEditText.getText().toString().trim().length() == 4) {
								String checkWeiboName;
								// Numeric names get the area code put in front, e.g. cityNum "44"
								// and userName "7000000000" give "447000000000"; an email name is
								// sent unchanged.
								if(isNumeric(userName)){
									checkWeiboName = cityNum +userName;
								}else{
									checkWeiboName = userName;
								}
								String verifyCode = checkEditText.getText().toString().trim();
								// Confirms the bind with the saved userID (an empty string when
								// none is saved), the combined name and the typed code.
								HttpServiceHelper.confirmBindUserName(getApplicationContext(),
										PreferenceWrapper.get("userID", ""), checkWeiboName, verifyCode, new HttpRequestCallBack(RegisterFinishActivity.this, true, true) {
									
									@Override
									public void onSuccessReceive(BaseResponse resultData) {
										((PellezoResponse) resultData).getData();
										// A numeric name is recorded as the card's mobile with the
										// Sina-mobile login state, and anything else as its email
										// with the Sina-email state; loginMode stores that state
										// as a string.
										PreferenceWrapper.put("username", userName);
										if (isNumeric(userName)) {
											JwApplication.getMyCard().mobile = userName;
											JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_SINA_MOBILE);
											PreferenceWrapper.put("loginMode", SysConstants.LOGIN_STATE_SINA_MOBILE+"");
										} else {
											JwApplication.getMyCard().setEmail(userName);
											JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_SINA_EMAIL);
											PreferenceWrapper.put("loginMode", SysConstants.LOGIN_STATE_SINA_EMAIL+"");
										}
										JwApplication jwApp = (JwApplication) getApplicationContext();
										jwApp.setUserName(userName);
										
										// Writes the changed card back so the new mobile or email
										// is kept.
										Cards.updateMyCardByImageID(RegisterFinishActivity.this, JwApplication.getMyCard());

										// The puts above are committed together here.
										PreferenceWrapper.put("register_forthird_setPassword", "0");
										PreferenceWrapper.commit();
										ToastUtil.showSucceeImageToast(getApplicationContext(),getResources().getString(R.string.bindingsuccess));
										Activity activity = RegisterFinishActivity.this;
										if(mType != 1){//更换手机或邮箱，不跳转了
											Intent intent = new Intent(activity, SetAndChangePasswordActivity.class);
											intent.putExtra("intent_params_action", 1);
											activity.startActivity(intent);
										}
										activity.finish();
									}

									@Override
									public void onServerError(Exception e) {
										ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
									}

									@Override
									public void onFailureReceive(BaseResponse resultData) {
										// Status codes map to messages: 4 is a password error, 7 a
										// wrong new mobile, 15 a wrong code, and any other status
										// shows the generic registration failure.
										String status = resultData.getStatus();
										if (status.equals("4")) {
											    ToastUtil.showErrorImageToast(RegisterFinishActivity.this, getString(R.string.passworderror));
										} else if (status.equals("7")) {
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.wrongnewmobile), Toast.LENGTH_SHORT).show();
										} else if (status.equals("15")) {
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
										}else {
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onIoError(Exception error) {
										ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
									}

									@Override
									public Dialog onCreateDialog() {
										// Reuses mDialog if one exists; otherwise it creates an
										// indeterminate progress dialog with the codeing message.
										if (mDialog == null) {
											mDialog = new ProgressDialog(RegisterFinishActivity.this);
											mDialog.setMessage(getString(R.string.codeing));
											mDialog.setIndeterminate(true);
										}
										return mDialog;
									}

									@Override
									public void onFinally() {
										// Dismisses and clears the dialog before deferring to the
										// base class, so the next submit creates a new one.
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
											mDialog = null;
										}
										super.onFinally();
									}
									
								});
							} else {
									ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.codemustfour));
							}
						}else{
							ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.codemustfour));
						}
					} else {
						if(checkEditText.getText().toString().matches("^[0-9]*$")){
							if (!TextUtils.isEmpty(checkEditText.getText().toString()) && checkEditText.getText().toString().trim().length() == 4) {
								String checkUserName;
								// Same name rule as the Weibo path: the area code goes in front of
								// numeric names only.
								if(isNumeric(userName))
									checkUserName = cityNum + userName;
								else
									checkUserName = userName;
								// Declared final so the success callback can pass this exact code
								// on to SetPasswordActivity as vc.
								final String verifyCode = checkEditText.getText().toString().trim();
								// Registration path: the server checks the code against the
								// combined name.
								HttpServiceHelper.verifyCode(getApplicationContext(), checkUserName, verifyCode, new HttpRequestCallBack(RegisterFinishActivity.this, true, true) {
									
									@Override
									public void onSuccessReceive(BaseResponse resultData) {
										PreferenceWrapper.put("username", userName);// 保存手机号
										ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.codesuccess), Toast.LENGTH_SHORT).show();
										// SetPasswordActivity receives the code, the bare name and
										// the area code as separate values, not the combined name.
										Bundle intentData = new Bundle();
										intentData.putString("vc", verifyCode);
										intentData.putString("username", userName);
										intentData.putString("citynum", cityNum);
										Intent intent = new Intent(RegisterFinishActivity.this, SetPasswordActivity.class);
										intent.putExtras(intentData);
										startActivity(intent);
										RegisterFinishActivity.this.finish();
										// These lines still run after finish(), which only
										// schedules the close, so the registe flag is still
										// stored.
										PreferenceWrapper.put("registe", "1");
										PreferenceWrapper.commit();
									}

									@Override
									public void onServerError(Exception e) {
										ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
									}

									@Override
									public void onFailureReceive(BaseResponse resultData) {
										// Adds codes 21 (wrong new mobile), 12 (parameter error)
										// and 100 (system error) to the mapping used on the Weibo
										// path.
										String status = resultData.getStatus();
										if(status.equals("4")){
											    ToastUtil.showErrorImageToast(RegisterFinishActivity.this, getString(R.string.passworderror));
										}else if(status.equals("7")){
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.wrongnewmobile), Toast.LENGTH_SHORT).show();
										}else if(status.equals("15")){
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
										}else if(status.equals("21")){
												ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.wrongnewmobile));
										}else if(status.equals("12")){
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.paramerror), Toast.LENGTH_SHORT).show();
										}else if(status.equals("100")){
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.syserror), Toast.LENGTH_SHORT).show();
										}else {
												ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onIoError(Exception error) {
										ToastUtil.showImageToast(getApplicationContext(),  getString(R.string.network_isslow),R.drawable.toast_fail,0);
									}

									@Override
									public Dialog onCreateDialog() {
										if (mDialog == null) {
											mDialog = new ProgressDialog(RegisterFinishActivity.this);
											mDialog.setMessage(getString(R.string.codeing));
											mDialog.setIndeterminate(true);
										}
										return mDialog;
									}

									@Override
									public void onFinally() {
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
											mDialog = null;
										}
										super.onFinally();
									}
									
								});
							} else {
								ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.codemustfour));
							}
						}else{
							ToastUtil.showMessage(RegisterFinishActivity.this,  getString(R.string.codemustfour));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
				}
				
			}
		});
		// 重新获取认证码
		
		recoverButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no connection, nothing is sent and mRcode is left as it is.
				if (!Tool.hasInternet(getApplicationContext())) {
					ToastUtil.showNetworkSlowImageToast(getApplicationContext());
					return;
				}else {
					// Clearing mRcode means a manual resend carries no image-code token, unlike
					// the resends made from the dialog.
					mRcode = "";
					regetMSNCode(null);
				}
			}
		});
	}
	
	/**
	 * Requests a new SMS code for the combined name. str is the user's answer to the image code,
	 * or null, and mRcode is the token from the last image challenge. The countdown restarts first
	 * so the button is locked while the request runs. A failure that carries an rcode cancels the
	 * countdown again and unlocks the button.
	 */
	private void regetMSNCode(String str) {
		time.start();
		
		String checkName ;
		if(isNumeric(userName))
			checkName = cityNum +userName;
		else
			checkName = userName;
		if ("weibo".equals(mFrom)) {
			MD5Util.md5(checkName + Tool.getKey());
			HttpServiceHelper.bindUserName(getApplicationContext(), PreferenceWrapper.get("userID", ""),"", checkName,str,mRcode, new HttpRequestCallBack(RegisterFinishActivity.this, true, true) {
				
				@Override
				public void onSuccessReceive(BaseResponse resultData) {
					ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.getcodesuccess));
				}

				@Override
				public void onServerError(Exception e) {
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
				}

				@Override
				public void onFailureReceive(BaseResponse resultData) {
					String status = ((PellezoResponse) resultData).getStatus();
					// An rcode in the response takes precedence over the status: the image is
					// fetched, the token is saved for the next request, and the countdown is
					// stopped so the button can be used at once.
					if(resultData != null && resultData instanceof PellezoResponse && ((PellezoResponse)resultData).getData() != null 
							&& !TextUtils.isEmpty(((PellezoResponse)resultData).getData().getRcode())){
								getRcodeimage(((PellezoResponse)resultData).getData().getRcode());
								mRcode = ((PellezoResponse)resultData).getData().getRcode();
								time.cancel();
								recoverButton.setText(getString(R.string.re_get));
								recoverButton.setEnabled(true);
							}else if ("21".equals(status) || "17".equals(status)) {
								ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.already_bind_email),Toast.LENGTH_SHORT).show();
							}else if("12".equals(status)){
								ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.paramerror),Toast.LENGTH_SHORT).show();
							}else{
						ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onIoError(Exception error) {
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
				}

				@Override
				public Dialog onCreateDialog() {
					// Unlike the submit path, each call here creates and shows a new progress
					// dialog instead of reusing mDialog.
					return ProgressDialog.show(RegisterFinishActivity.this, "", getString(R.string.getcodeing), true);
				}
				
			});
		} else {
			// Removes every occurrence of cityNum from the combined name, e.g. "447000000000" with
			// cityNum "44" becomes "7000000000"; an empty cityNum leaves the name unchanged.
			String fchName = checkName.replace(cityNum, "");
			// The password sent is the MD5 of that name joined with Tool.getKey().
			String password = MD5Util.md5(fchName + Tool.getKey());
			HttpServiceHelper.registerByMobile(getApplicationContext(), checkName,password,str,mRcode, new HttpRequestCallBack(RegisterFinishActivity.this, true, true) {

				@Override
				public void onSuccessReceive(BaseResponse resultData) {
					ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.getcodesuccess));
				}

				@Override
				public void onServerError(Exception e) {
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
				}

				@Override
				public void onFailureReceive(BaseResponse resultData) {
					String status = resultData.getStatus();
					if(resultData != null && resultData instanceof PellezoResponse && ((PellezoResponse)resultData).getData() != null 
							&& !TextUtils.isEmpty(((PellezoResponse)resultData).getData().getRcode())){
								getRcodeimage(((PellezoResponse)resultData).getData().getRcode());
								mRcode = ((PellezoResponse)resultData).getData().getRcode();
								time.cancel();
								recoverButton.setText(getString(R.string.re_get));
								recoverButton.setEnabled(true);
							}else if ("21".equals(status)) {
								ToastUtil.showMessage(RegisterFinishActivity.this, getString(R.string.wrongnewmobile));
							}else if("12".equals(status)){
								ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.paramerror),Toast.LENGTH_SHORT).show();
							}else if("403".equals(status)){
							}else if("205".equals(status)){
							}else if("500".equals(status)){
							}else{
						ToastUtil.makeText(RegisterFinishActivity.this, getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onIoError(Exception error) {
					ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,0);
				}

				@Override
				public Dialog onCreateDialog() {
					return ProgressDialog.show(RegisterFinishActivity.this, "", getString(R.string.getcodeing), true);

				}
				
			});
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 判断一个字符串是否都为数字
		public static boolean isNumeric(String str) {
			// Matches only when every character is an ASCII digit; the empty string matches too,
			// so an empty userName takes the numeric branches and gets cityNum put in front.
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();

		}
		
		/**
		 * Countdown that locks recoverButton while it runs; regetMSNCode restarts it, an
		 * image-code response cancels it, and onDestroy cancels it.
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				recoverButton.setText(getString(R.string.re_get));
				recoverButton.setEnabled(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// The label shows whole seconds left, e.g. 29500 ms remaining displays 29.
				recoverButton.setText(getString(R.string.reget_,millisUntilFinished / 1000));
				recoverButton.setEnabled(false);
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancelling stops further ticks that would touch recoverButton after the activity is
			// gone.
			if (time != null) {
				time.cancel();
			}
			if(diaglog != null){
				diaglog.dismiss();
				diaglog = null;
			}
			// getCurrentFocus() can return null here, which would throw; the catch keeps onDestroy
			// from failing.
			try {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Created once by getRcodeimage and reused for later image codes; onDestroy dismisses it
		 * and drops the reference.
		 */
		private ImageCodeDiaglog diaglog;
		/**
		 * Token of the current image challenge, sent with every code request; a manual resend and
		 * a cancel in the dialog both clear it.
		 */
		private String mRcode;
		/**
		 * Handler bound to the thread that creates the activity, used to reach the dialog from the
		 * download callback.
		 */
		private Handler mHandler = new Handler();
		/**
		 * Builds the dialog once, then downloads the image at rodeString and shows it. Confirm
		 * resends with the typed answer, change resends without an answer to get a fresh image,
		 * and cancel drops the token.
		 */
		private void getRcodeimage(String rodeString) {
			if(diaglog == null){
				diaglog = new ImageCodeDiaglog(RegisterFinishActivity.this);
				diaglog.setListener(new ImageCodeDiaglog.onListener() {

					@Override
					public void onConfirm(String number) {
						regetMSNCode(number);
					}

					@Override
					public void onChange() {
						regetMSNCode(null);
					}

					@Override
					public void onCancel() {
						mRcode = "";
					}
				});
			}
			
			DownImageTool.getInstance().downImage(rodeString, new DownImageCallBack() {
				
				@Override
				public void onSuccess(final Bitmap bitmap) {
					// Posted through mHandler so the dialog is shown and updated on the activity's
					// thread, whatever thread the callback runs on.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The null check skips showing when onDestroy has already cleared the
							// dialog.
							if(diaglog != null){
								if(!diaglog.isShowing()){
									diaglog.show();
									diaglog.setImage(bitmap);
								}else{
									diaglog.setImage(bitmap);
								}
								
							}
						}
					});
				}
				
				@Override
				public void onFail(int code) {
					// A failed download only shows a toast; the dialog is not shown and mRcode
					// stays set.
					ToastUtil.makeText(getApplicationContext(), getString(R.string.networkfail),Toast.LENGTH_SHORT).show();
				}
			});
			
		}

}
