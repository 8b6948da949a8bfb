/*
 * Full-screen translucent dialog that shows card import progress as a "progress/max" count next to
 * an image that slides sideways in an endless 800 ms loop while the dialog is shown. A max of zero
 * or less switches to indeterminate mode with a fixed message and the count hidden; a positive max
 * restores the count. dismiss stops the animation before closing.
 */
package com.pellezo.card.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;

public class CardImportDialog extends Dialog {

	private int max = 100;
	private boolean mIsIndeterminate;
	private int progress = 0;

	private ImageView cardImportProgress;
	private TextView progressPercent;
	private TextView progressNum;

	private Animation anim;

	public CardImportDialog(Context context) {
		// Every constructor inflates the layout at once, so setMax and setProgress work before
		// show.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		onCreate();
	}

	public CardImportDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		onCreate();
	}

	public CardImportDialog(Context context, int theme) {
		super(context, theme);
		onCreate();
	}

	private void onCreate() {
		setContentView(R.layout.card_import_layout);
		cardImportProgress = (ImageView) this.findViewById(R.id.img_up);
		progressPercent = (TextView) findViewById(R.id.card_import_progress_percent);
		progressNum = (TextView) findViewById(R.id.card_import_progress_number);
	}

	@Override
	public void show() {
		super.show();
		// Moves horizontally from the view's own place by one full parent width; linear timing and
		// infinite repeat give a steady sweep.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, 
		Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(800);
		cardImportProgress.startAnimation(anim);
	}

	public void setMax(int max) {
		this.max = max;
		if (max <= 0) {
			setIndeterminate(true);
			progressPercent
					.setText(R.string.dialog_message_import_card);
			progressNum.setVisibility(View.INVISIBLE);
		} else {
			if (isIndeterminate()) {
				setIndeterminate(false);
				progressPercent.setVisibility(View.VISIBLE);
				progressNum.setVisibility(View.VISIBLE);
			}
			publishProgress();
		}
	}

	public void setProgress(int progress) {
		// Negative values become 0; values above max are kept, so 120 with max 100 shows
		// "120/100".
		this.progress = (progress < 0) ? 0 : progress;
		publishProgress();
	}

	private void publishProgress() {
		progressPercent
				.setText(R.string.downloadingcard);
		// Example: progress 3 and max 20 show "3/20".
		progressNum.setText(progress + "/" + max);

		if (isIndeterminate()) {
			return;
		}
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void dismiss() {
		cardImportProgress.clearAnimation();
		// The animation is cleared even when the dialog is not showing, and super.dismiss runs
		// only when it is.
		if (isShowing()) {
			super.dismiss();
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		mIsIndeterminate = indeterminate;
	}

	public boolean isIndeterminate() {
		return mIsIndeterminate;
	}
}
