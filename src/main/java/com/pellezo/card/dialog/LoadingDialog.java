/*
 * Shows a borderless loading dialog with an optional message line. The message can be set before
 * or after the dialog is created: it is always stored in meesage and bound to the view only once
 * msgText exists.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * 用于显示加载的对话框
 * 
 */
public class LoadingDialog extends Dialog {

	private TextView msgText;

	private String meesage;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_No_Board);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		msgText = (TextView) findViewById(R.id.dialog_message);

		// Applies a message set before the dialog was first shown.
		bindMeesage(meesage);
	}

	public void setMessage(int resId) {
		meesage = getContext().getString(resId);
		bindMeesage(meesage);
	}

	public void setMessage(String message) {
		meesage = message;
		bindMeesage(meesage);
	}

	private void bindMeesage(String msg) {
		// msgText is null until onCreate runs, so earlier calls only store the text.
		if (msgText != null) {
			if (!TextUtils.isEmpty(msg)) {
				msgText.setText(msg);
				msgText.setVisibility(View.VISIBLE);
			} else {
				// A null or empty message hides the line completely, leaving the loading view
				// alone.
				msgText.setVisibility(View.GONE);
			}
		}
	}

}
