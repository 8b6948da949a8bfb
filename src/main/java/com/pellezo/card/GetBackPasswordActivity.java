/*
 * Lets a user set a new password after a reset step. It reads the account name, a reset code, an
 * optional country prefix and an optional verification code from the launching intent. The finish
 * button is enabled only while both password fields are non-empty and of equal length. On finish
 * it validates the password, prefixes purely numeric account names with the country prefix, and
 * sends the reset through HttpServiceHelper. Success saves the account name and new password,
 * broadcasts a reset event and closes the screen, while failures map the server status to a toast.
 * A separate alert's positive button signs the user out and restarts at the login screen.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.view.ShakeMoneyDialog;
import com.pellezo.card.widget.JwSearchBar;

import java.util.regex.Pattern;

/**
 * 重置密码
 */
public class GetBackPasswordActivity extends BaseActivity {
	private EditText passwordET;
	private EditText passwordET2;
	/**
	 * Latest text of each field, kept by the two watchers so either one can compare both lengths.
	 */
	private Editable passwordText;
	private Editable confirmText;
	private String userName;
	private String mRcode;
	/**
	 * Default country prefix, replaced by the citynum extra when present; it is prepended only to
	 * purely numeric account names.
	 */
	private String cityNum = "86+";

	/** 验证码 */
	private String verifyCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.getbackpassword);

		passwordET = (EditText) this.findViewById(R.id.getback_password);
		passwordET2 = (EditText) this.findViewById(R.id.getback_password2);
		final Button finishButton = (Button) this.findViewById(R.id.getbackpassword_finishButton);
		final Button backButton = (Button) this.findViewById(R.id.back_Button);

		// The intent must carry extras, since the reads below call methods on the bundle directly;
		// username and rcode are read unconditionally, while citynum and verifycode are optional.
		Bundle bundle = getIntent().getExtras();
		userName = bundle.getString("username");
		mRcode = bundle.getString("rcode");

		passwordET.addTextChangedListener(new JwSearchBar.TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				passwordText = s;

				// Finish stays disabled until the confirm field has text; equal length only
				// enables the button, and the actual content match is checked on click.
				if (confirmText == null || confirmText.length() <= 0) {
					finishButton.setEnabled(false);
					return;
				}

				if (passwordText.length() == confirmText.length()) {
					finishButton.setEnabled(true);
				} else {
					finishButton.setEnabled(false);
				}
			}
		});

		passwordET2.addTextChangedListener(new JwSearchBar.TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {

				confirmText = s;

				// Needs the first field to have been edited at least once, because passwordText is
				// only set by the other watcher.
				if (passwordText == null || confirmText == null || confirmText.length() <= 0) {
					finishButton.setEnabled(false);
					return;
				}

				if (passwordText.length() == confirmText.length()) {
					finishButton.setEnabled(true);
				} else {
					finishButton.setEnabled(false);
				}

			}
		});
		// 获取国家编码
		if (bundle.containsKey("citynum")) {
			cityNum = bundle.getString("citynum");
		}

		if (bundle.containsKey("verifycode")) {
			verifyCode = bundle.getString("verifycode");
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetBackPasswordActivity.this.finish();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = passwordET.getText().toString().trim();
				String passwordConfirm = passwordET2.getText().toString().trim();

				if (TextUtils.isEmpty(password)) {
					ToastUtil.showMessage(GetBackPasswordActivity.this,
							GetBackPasswordActivity.this.getString(R.string.enterpassword));
				} else if (!password.matches("^[\\d\\p{Punct}a-zA-Z]*$")) {
					ToastUtil.showMessage(GetBackPasswordActivity.this,
							GetBackPasswordActivity.this.getString(R.string.passwordillegality_toast));
				} else if (password.length() < 6 || password.length() > 20) {
					ToastUtil.showMessage(GetBackPasswordActivity.this,
							GetBackPasswordActivity.this.getString(R.string.passwordlengtherror_toast));
				} else if (!password.equals(passwordConfirm)) {
					ToastUtil.showImageToast(GetBackPasswordActivity.this, false,
							GetBackPasswordActivity.this.getString(R.string.passwordandconfirmnotsame_toast));
				} else {

					// 检测网络
					if (Tool.hasInternet(GetBackPasswordActivity.this)) {
						// 重置密码
						String username = GetBackPasswordActivity.isNumeric(userName) ? (cityNum + userName)
								: userName;
						HttpServiceHelper.resetPassword(getApplicationContext(), username, mRcode, verifyCode,
								password, passwordConfirm, new HttpRequestCallBack(GetBackPasswordActivity.this, true,
										true) {

									@Override
									public void onSuccessReceive(BaseResponse resultData) {
										// Stores the name without any country prefix: "86+12345"
										// becomes "12345", and a name without "+" is stored as is.
										String username = userName.contains("+") ? userName
												.substring(userName.indexOf("+") + 1, userName.length()) : userName;
										PreferenceWrapper.put("username", username);
										PreferenceWrapper.commit();

										ToastUtil.showImageToast(GetBackPasswordActivity.this, true,
												GetBackPasswordActivity.this.getString(R.string.resetpasswordsuccess));
									
										LocalBroadcastManager.getInstance(GetBackPasswordActivity.this)
												.sendBroadcast(new Intent("EVENT_ON_RESET_PASSWORD_SUCCESS"));
										// The new password is stored locally only after the server
										// has accepted it.
										UserLoginRepository.get().setPassword(password).commit();
										GetBackPasswordActivity.this.finish();

									}

									@Override
									public void onServerError(Exception e) {

										ToastUtil.showImageToast(GetBackPasswordActivity.this.getApplicationContext(),
												GetBackPasswordActivity.this.getString(R.string.network_isslow),
												R.drawable.toast_fail, Toast.LENGTH_SHORT);

									}

									@Override
									public void onFailureReceive(BaseResponse resultData) {

										// Status "404" shows the password error, "15" the code
										// error, "444" the server's own message, and any other
										// status a generic reset failure.
										String status = resultData.getStatus();
										if ("404".equals(status)) {
											ToastUtil.showErrorImageToast(GetBackPasswordActivity.this,
													GetBackPasswordActivity.this.getString(R.string.passworderror));
										} else if ("15".equals(status)) {
											ToastUtil.makeText(GetBackPasswordActivity.this,
													GetBackPasswordActivity.this.getString(R.string.codeerror),
													Toast.LENGTH_SHORT).show();
										} else if ("444".equals(status)) {
											ToastUtil.makeText(GetBackPasswordActivity.this,
													resultData.getMessage(), Toast.LENGTH_SHORT).show();
										} else {
											ToastUtil.makeText(GetBackPasswordActivity.this,
													GetBackPasswordActivity.this.getString(R.string.resetpasswordfail),
													Toast.LENGTH_SHORT).show();
										}

									}

									@Override
									public void onIoError(Exception error) {
										ToastUtil.showImageToast(GetBackPasswordActivity.this.getApplicationContext(),
												GetBackPasswordActivity.this.getString(R.string.network_isslow),
												R.drawable.toast_fail, Toast.LENGTH_SHORT);
									}

									@Override
									public Dialog onCreateDialog() {
										return ProgressDialog.show(GetBackPasswordActivity.this, "",
												GetBackPasswordActivity.this.getString(R.string.codeing), true);
									}
								});

					} else {
						ToastUtil.showImageToast(GetBackPasswordActivity.this.getApplicationContext(),
								getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}

				}
			}
		});

	}

	/**
	 * Matches only strings made entirely of ASCII digits; because of the *, an empty string also
	 * counts as numeric and would be sent as just the prefix.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Shows a one-button prompt that cannot be cancelled; its positive button is routed to this
	 * activity's onClick, which signs the user out.
	 */
	private void showAlert(String message) {
		View view = View.inflate(getContext(), R.layout.jwalertdialog, null);
		view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView messageTV = (TextView) view.findViewById(R.id.message);
		Button positiveButton = (Button) view.findViewById(R.id.positiveButton);

		positiveButton.setOnClickListener(this);

		title.setText(getString(R.string.prompt));
		messageTV.setText(message);
		positiveButton.setText(getString(R.string.sure));

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.positiveButton:
			enterAccount();
			break;
		}

	}

	/**
	 * Sign-out runs in order: stop any contact saving, reset per-user flags, clear the login
	 * state, stop the message service and notifications, clear cached cards, then start the login
	 * screen in a fresh task.
	 */
	private void enterAccount() {
		try {
			if (SaveToContactsHelper.isSavingCards()) {
				new SaveToContactsHelper(this).stopSaving();
			}
			ShakeMoneyDialog.isNeedShowYaoqianshu = true;
			PreferenceWrapper.put("close_yaoqianshu_count", 0);
			// This must run before userID is overwritten below, because the key is built from the
			// current user ID.
			PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "is_to_show_licai_yaoqianshu", true);

			PreferenceWrapper.put("login", "0");
			PreferenceWrapper.put("userID", "0");
			PreferenceWrapper.commit();
			Intent sIntent = new Intent(this, MessageService.class);
			stopService(sIntent);
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			Card.faileNumber = 0;
			Card.newNumeber = 0;
			JwApplication.getMyCard().allClean();
			FindSameCardThread.clear();
			finish();
			PreferenceWrapper.put("lead", "0");
			PreferenceWrapper.commit();
			Intent mIntent = new Intent(this, LoginActivity.class);
			// NO_HISTORY keeps the login screen out of the back stack once it is left, and
			// NEW_TASK with CLEAR_TASK removes the existing activities so Back cannot return to
			// signed-in screens.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mIntent);
			Behaviour.addAction("6006", this);
			// The main tab activity is finished through its static instance when one exists.
			if (NavigatTabActivity.sInstanceself != null) {
				NavigatTabActivity.sInstanceself.finish();
			}
			PreferenceWrapper.put("ismenuopen", false);
			PreferenceWrapper.commit();
			((JwApplication) getApplication()).removeContactsUpdateTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
