/*
 * Collects a feedback message and an optional email or mobile contact, checks connectivity and
 * input, then posts them with device details from a background thread. The thread records the
 * outcome in mStatus and posts message 0 to the handler from a finally block. The handler
 * dismisses the progress dialog, shows a success or slow-network toast, and closes the screen. The
 * device line at the top is built once in onCreate from the build model, OS release and app
 * version code.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.SystemInfo;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.manager.LogManager;
import com.yn.framework.system.SystemUtil;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {
	private TextView textView;
	private String mUserID;
	private EditText mFeedET;
	private EditText mfeedEmailET;
	private String mStatus;
	private Handler handler;
	private ProgressDialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.feedback);

		textView = (TextView) this.findViewById(R.id.feedtext);

		mFeedET = (EditText) this.findViewById(R.id.feedET);
		mfeedEmailET = (EditText) this.findViewById(R.id.feed_emailET);
		// Falls back to "0" when no user is stored; this value is sent as userId with the
		// feedback.
		mUserID = PreferenceWrapper.get("userID", "0");// 设置userID

		textView.setText(getString(R.string.equipment) + Build.MODEL + getString(R.string.system)
				+ Build.VERSION.RELEASE + getString(R.string.appversion) + SystemUtil.getVersionCode());

		// Created in onCreate on the main thread, so message 0 sent from the worker thread is
		// handled on the main thread, where the dialog and toasts are touched.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Tool.dismissDialog(FeedBackActivity.this, dialog);

					// mStatus "0" means a 200 reply with response status "0", and "1" means the
					// request threw. Any other outcome leaves mStatus as it was, so the screen can
					// close without a toast.
					if ("0".equals(mStatus)) {
						ToastUtil.makeText(FeedBackActivity.this, getString(R.string.feedbacksendsuccess),
								Toast.LENGTH_SHORT).show();
					} else if ("1".equals(mStatus)) {

						ToastUtil.showImageToast(FeedBackActivity.this.getApplicationContext(),
								getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
					}
					finish();
				default:
					break;
				}
			}
		};
	}

	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.feed_back) {
			finish();
		} else if (view.getId() == R.id.feed_send) {
			// The dialog appears before validation, so each early exit below dismisses it itself.
			dialog = ProgressDialog.show(FeedBackActivity.this, "", getString(R.string.sending), true, true);
			if (!Tool.hasInternet(this)) {
				Tool.dismissDialog(this, dialog);
				ToastUtil.showImageToast(FeedBackActivity.this.getApplicationContext(),
						getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			} else {
				String email = mfeedEmailET.getText().toString();
				// Only a fully empty message is rejected; a message of spaces passes this check.
				if ("".equals(mFeedET.getText().toString()) || mFeedET.getText().toString() == null) {
					Tool.dismissDialog(this, dialog);
					ToastUtil.makeText(FeedBackActivity.this, getString(R.string.textisnull), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The contact field is optional, but when it is not blank it must pass either
					// the email check or the mobile check, otherwise the send stops here.
					if (!TextUtils.isEmpty(email.trim())) {
						if (!Tool.validateEmail(mfeedEmailET.getText().toString())
								&& !Tool.validateMoblie(mfeedEmailET.getText().toString())) {
							Tool.dismissDialog(FeedBackActivity.this, dialog);
							ToastUtil.makeText(FeedBackActivity.this, getString(R.string.feedbackexterror),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// The request runs off the main thread; its error and status are read from the
					// NetworkCenter right after it is constructed.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								SystemInfo info = JwApplication.getSystemInfo();
								String version = info.getVersion();
								String model = info.getModel();
								String os = info.getOs();

								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("userId", mUserID);
								hashMap.put("version", version);
								hashMap.put("model", model);
								hashMap.put("os", os);
								hashMap.put("suggest", mFeedET.getText().toString());
								hashMap.put("email", mfeedEmailET.getText().toString());

								NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_SUGGEST,
										hashMap, "POST", "JSON");

								// On a transport error the slow-network toast is shown here and
								// mStatus is left unchanged; the finally block still sends message
								// 0, so the screen still closes.
								if (messageNetInterface.getError() != null) {
									Tool.dismissDialog(FeedBackActivity.this, dialog);
									ToastUtil.showImageToast(FeedBackActivity.this.getApplicationContext(),
											getString(R.string.network_isslow), R.drawable.toast_fail,
											Toast.LENGTH_SHORT);
									return;
								}
								if (messageNetInterface.getStatusCode() == 200
										&& "0".equals(messageNetInterface.getResponseStatus())) {
									mStatus = "0";
								}
							} catch (Exception e) {
								e.printStackTrace();
								mStatus = "1";
							} finally {
								// Runs on every path, including the early return and any
								// exception, so the handler always gets the chance to dismiss the
								// dialog and finish.
								handler.sendEmptyMessage(0);
							}

						}
					};
					thread.start();

				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whether or not feedback was sent.
		LogManager.delZIP();
	}

	/**
	 * No extras are needed, since the user ID is read from preferences in onCreate.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

}
