/*
 * Registers an account by mobile number: the user picks a calling code through SelectCityActivity,
 * types a number, and taps commit. onClick checks the input. requestRegister then turns the code
 * button's text into a prefix, joins it to the number and sends the request; success opens
 * RegisterFinishActivity with the number and prefix. The code shown on registernum is state shared
 * by onClick, requestRegister and onActivityResult. A server reply of status "21" opens a dialog
 * that offers to go to LoginActivity with the typed number.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

public class RegisterUseMobileActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText userNameEditText;

	private TextView registercityTV;

	private Button registernum;

	/**
	 * Set in onClick from the raw field text, untrimmed, and later passed to LoginActivity by the
	 * already-registered dialog.
	 */
	private String username;

	/**
	 * Prefix such as "86+" built by getUsername. It is kept in a field so the success callback can
	 * pass it to RegisterFinishActivity.
	 */
	private String cityNum;

	/**
	 * Dialog id shared by showDialog and onCreateDialog.
	 */
	private static final int DIALOG_ALREADEY_REGISTERED = 0x234;

	public static final String FROM_REGISTER_USE_MOBILE = "from_register_use_mobile";

	public static final int MESSAGE_ACTIVE = 10002020;

	public static final int MESSAGE_LOGIN_SUCCESS = 10011;

	private RelativeLayout registercityRL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_use_mobile);
		userNameEditText = (EditText) findViewById(R.id.fragment_verify_user_name);

		findViewById(R.id.fragment_verify_commit).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		userNameEditText.setFocusable(true);
		// Its text holds the chosen calling code, such as "+86", and is read back by onClick and
		// requestRegister.
		registernum = (Button) findViewById(R.id.registernum);
		registercityRL = (RelativeLayout) findViewById(R.id.registercity);
		registercityTV = (TextView) findViewById(R.id.register_city_TV);

		// Tapping either the region row or the code button opens the picker.
		registercityRL.setOnClickListener(this);
		registernum.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void requestRegister() {

		// For "+86" getUsername returns "86+", so the 11-digit check below applies only to that
		// code; other codes rely on validateMoblie4City alone.
		cityNum = getUsername(registernum.getText().toString());
		if (cityNum.equals("86+")) {
			if (userNameEditText.getText().toString().length() != 11) {
				ToastUtil.showMessage(this,
						getString(R.string.mobileerror));
				return;
			}
		}

		// Example: code "+852" and number "91234567" give user "852+91234567", while the hash uses
		// only the number plus Tool.getKey().
		String user = cityNum + userNameEditText.getText().toString().trim();
		String pass = MD5Util.md5(userNameEditText.getText().toString().trim()
				+ Tool.getKey());

		HttpServiceHelper.registerByMobile(getApplicationContext(), user, pass,
				null, null, new HttpRequestCallBack(this, true, true) {

					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						Intent intent = new Intent(
								RegisterUseMobileActivity.this,
								RegisterFinishActivity.class);
						// The number is read from the field again at callback time, so edits made
						// while the request runs change what is passed on.
						intent.putExtra("username", userNameEditText.getText()
								.toString().trim());
						intent.putExtra("citynum", cityNum);
						startActivity(intent);
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil
								.makeText(RegisterUseMobileActivity.this,
										getString(R.string.networkUnavailable),
										Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						String status = resultData.getStatus();
						// Status "21" opens the already-registered dialog; "12" and all other
						// statuses only show a toast.
						if ("21".equals(status)) {
							showDialog(DIALOG_ALREADEY_REGISTERED);
						} else if ("12".equals(status)) {
							ToastUtil.makeText(RegisterUseMobileActivity.this,
									getString(R.string.paramerror),
									Toast.LENGTH_SHORT).show();
						} else {
							ToastUtil.makeText(RegisterUseMobileActivity.this,
									getString(R.string.getcodefail),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onIoError(Exception error) {
						ToastUtil
								.makeText(RegisterUseMobileActivity.this,
										getString(R.string.networkUnavailable),
										Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			Intent i = new Intent("action_from_user_gide");
			i.setClass(this, ContactAddLead.class);
			startActivity(i);
			finish();
			break;

		case R.id.fragment_verify_commit:
			// Checks run in order and each failure returns early: repeat tap, no connection, empty
			// text, then a number that does not fit the chosen code.
			if (Tool.isFastDoubleClick()) {
				return;
			}
			if (!Tool.hasInternet(this)) {
				ToastUtil.showImageToast(getApplicationContext(), getString(
						R.string.network_isslow), R.drawable.toast_fail, 0);
				return;
			}
			username = userNameEditText.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.showMessage(this,
						getString(R.string.mobilenotnull));
				return;
			}
			if (!Tool.validateMoblie4City(username, registernum.getText()
					.toString())) {
				ToastUtil.showMessage(this,
						getString(R.string.mobileerror));
				return;
			}
			requestRegister();

			break;
		case R.id.fragment_verify_back:
			// Resets the "lead" preference before going to the login screen.
			PreferenceWrapper.put("lead", "0");
			PreferenceWrapper.commit();
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.re_t2:
			Intent intent2 = new Intent(this, PrivacyActivity.class);
			startActivity(intent2);
			break;
		case R.id.registercity:
		case R.id.registernum:
			Intent intent3 = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent3, 0);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the picker launch above. A cancelled picker leaves the code and
		// region text unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			registernum.setText(data.getStringExtra("num"));
			registercityTV.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Drops the first character of the code text and appends "+": "+853" becomes "853+". On every
	 * call it also stores the code without either sign, "853", under "countryCode" in preferences.
	 * Empty input would make substring(1, 0) throw.
	 */
	public String getUsername(String username) {
		String newusername = username.substring(1, username.length());
		PreferenceWrapper.put("countryCode", newusername);
		PreferenceWrapper.commit();
		return newusername + "+";
	}

	/**
	 * With showDialog, Android calls this only the first time for each id and reuses the built
	 * dialog afterwards; ids other than DIALOG_ALREADEY_REGISTERED return null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_ALREADEY_REGISTERED:
			JwAlertDialog.Builder builder = new JwAlertDialog.Builder(
					RegisterUseMobileActivity.this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.msg_already_registered);
			builder.setPositiveButton(R.string.sign_in,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									"action_from_user_guide");
							intent.setClass(RegisterUseMobileActivity.this,
									LoginActivity.class);
							// Passes the number as typed, without the calling code prefix, so the
							// login screen receives it under "userName".
							intent.putExtra("userName", username);
							intent.putExtra("from",
									RegisterUseMobileActivity.FROM_REGISTER_USE_MOBILE);
							startActivity(intent);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			Dialog aDialog = builder.create();
			// The dialog closes only through its buttons, not by a touch outside it.
			aDialog.setCanceledOnTouchOutside(false);
			dlg = aDialog;
			break;
		}
		return dlg;
	}
}
