/*
 * Collects an email address, checks it, and sends a registration request; on success it opens
 * EmailRegisterCheckActivity with the trimmed address. An int extra under REGISTER_ENTRANCE, set
 * by startThisActivity, switches the screen between two modes: plain registration (0) and a verify
 * mode (any other value). Verify mode changes the title, prompt, button and privacy texts and
 * shows a login link. onCreate wires views, then listeners, then data, in that order, because the
 * listener and data steps use the view fields. The register button is enabled only while the field
 * holds a valid address, and the click handler repeats the checks before calling requestRegister.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.widget.AutoCompleteEmailEditText;

public class RegisterByEmailActivity extends BaseFirstActivity {

	private AutoCompleteEmailEditText userNameEditText;

	private TextView tvTopPrompt;

	private TextView tvPrivacy1;

	private Button registerButton;

	private String username;

	/**
	 * Read from the intent in initTopBarView. 0, which is also the default when the extra is
	 * absent, means plain registration; 1 to 4 pick a prompt text in initData1.
	 */
	private int registerEntrance;

	private Bundle bundle;

	public static final String REGISTER_ENTRANCE = "register_entrance";

	private TextView hasAccountLoginTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.registerbyemail,
				R.string.registerbyemail);

		initView1();
		initListener1();
		initData1();
	}

	/**
	 * Starts the screen with the given entrance value; pass 0 for plain registration.
	 */
	public static void startThisActivity(Activity starter, int registerEntrance) {
		Intent intent = new Intent(starter, RegisterByEmailActivity.class);
		intent.putExtra(REGISTER_ENTRANCE, registerEntrance);
		starter.startActivity(intent);
	}

	@Override
	protected void initTopBarView() {
		super.initTopBarView();
		// This is the only place registerEntrance is assigned, so initData1 sees the right value
		// only if this override has run before it.
		registerEntrance = getIntent().getIntExtra(REGISTER_ENTRANCE, 0);
		if (registerEntrance != 0) {
			mBarView.setTitle(R.string.email_verify);
		} else {
			mBarView.setTitle(R.string.registerbyemail);
		}
	}

	public void initView1() {
		tvTopPrompt = (TextView) findViewById(R.id.top_tv_prompt);
		userNameEditText = (AutoCompleteEmailEditText) findViewById(R.id.fragment_verify_user_name);
		registerButton = (Button) findViewById(R.id.fragment_verify_commit);
		tvPrivacy1 = (TextView) findViewById(R.id.re_t1);
		userNameEditText.setFocusable(true);
		hasAccountLoginTV = (TextView) findViewById(R.id.tv_login);
	}

	private void initListener1() {
		userNameEditText.setTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so the button tracks the field: clearing the field disables
				// it, and typing a full valid address enables it again.
				if (Tool.validateEmail(s.toString())) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
				}
			}
		});

		hasAccountLoginTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.open(RegisterByEmailActivity.this, 2);
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The checks run in this order: ignore rapid repeat taps, then require a
				// connection, then a non-empty and valid address. Each failure shows a message and
				// returns before any request is sent.
				if (Tool.isFastDoubleClick()) {
					return;
				}
				if (!Tool.hasInternet(RegisterByEmailActivity.this)) {
					ToastUtil.showImageToast(getApplicationContext(), getString(
							R.string.network_isslow), R.drawable.toast_fail, 0);
					return;
				}
				username = userNameEditText.getText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtil.showMessage(RegisterByEmailActivity.this,
							getString(R.string.emailnotnull));
					return;
				}

				if (username != null && !Tool.validateEmail(username)) {
					ToastUtil.showMessage(RegisterByEmailActivity.this,
							getString(R.string.emailerror));
					return;
				}

				// 域名部分转为小写
				if (!TextUtils.isEmpty(username)) {
					int startIndex = username.indexOf("@");
					username = username.substring(0, startIndex)
							+ username.substring(startIndex).toLowerCase();
				}

				requestRegister();

			}
		});

		findViewById(R.id.re_t2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegisterByEmailActivity.this,
						PrivacyActivity.class);
				startActivity(intent);

			}
		});

	}

	public void initData1() {

		// Any "username" string extra prefills the field; with no extras the field keeps its
		// layout text.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			userNameEditText.setText(bundle.getString("username"));
		}

		// A nonzero value other than 1 to 4 still makes the prompt visible but leaves its text as
		// set in the layout.
		if (registerEntrance != 0) {
			tvTopPrompt.setVisibility(View.VISIBLE);
			if (registerEntrance == 1) {
				tvTopPrompt.setText(R.string.register_top_text11);
			} else if (registerEntrance == 2) {
				tvTopPrompt.setText(R.string.register_top_text21);
			} else if (registerEntrance == 3) {
				tvTopPrompt.setText(R.string.register_top_text31);
			} else if (registerEntrance == 4) {
				tvTopPrompt.setText(R.string.register_top_text41);
			}
		} else {
			tvTopPrompt.setVisibility(View.GONE);
		}

		// Verify mode relabels the button and privacy text and shows the link to log in.
		if (registerEntrance != 0) {
			tvPrivacy1.setText(R.string.touch_to_agree_verify);
			registerButton.setText(R.string.verify);
			hasAccountLoginTV.setVisibility(View.VISIBLE);
		} else {
			tvPrivacy1.setText(R.string.touch_to_agree_fastregister);
			registerButton.setText(R.string.fastregister);
			hasAccountLoginTV.setVisibility(View.GONE);
		}
	}

	private void requestRegister() {

		// Trimmed again here, so both the hashed value and the address passed on to
		// EmailRegisterCheckActivity carry no surrounding spaces.
		final String user = username.trim();
		// The password sent is the MD5 of the address joined with Tool.getKey(), so it is derived
		// from the address rather than typed by the user.
		String pass = MD5Util.md5(user
				+ Tool.getKey());

		HttpServiceHelper.registerByMobile(getApplicationContext(), user, pass,
				null, null, new HttpRequestCallBack(this, true, true) {

					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						Intent intent = new Intent(
								RegisterByEmailActivity.this,
								EmailRegisterCheckActivity.class);
						intent.putExtra("username", user);
						startActivity(intent);
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil.showImageToast(getApplicationContext(),
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						// Status "12" shows the parameter error text, "21" the already-registered
						// text, and any other status a generic failure text.
						String status = resultData.getStatus();
						if ("12".equals(status)) {
							ToastUtil
									.makeText(
											RegisterByEmailActivity.this,
											getString(R.string.paramerror),
											Toast.LENGTH_SHORT).show();
						} else if ("21".equals(status)) {
							ToastUtil.showMessage(RegisterByEmailActivity.this,
									getString(R.string.already_register_email));
						} else {
							ToastUtil.makeText(RegisterByEmailActivity.this,
									getString(R.string.getcodefail),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onIoError(Exception error) {
						ToastUtil.showImageToast(getApplicationContext(),
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					@Override
					public Dialog onCreateDialog() {
						// Progress dialog shown while the request runs; the last true lets the
						// user cancel it with back.
						return ProgressDialog.show(
								RegisterByEmailActivity.this, "",
								getString(R.string.registing), true, true);
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
