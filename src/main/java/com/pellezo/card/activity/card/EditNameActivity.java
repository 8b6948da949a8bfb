/*
 * Edits a card's two Chinese name fields and three English name fields. Input arrives as intent
 * extras written by open(), which starts this screen for a result. The card photo is shown beside
 * the fields, and when a field gains focus the view is set to the name region for that field's
 * group. The text watcher shows a clear icon for each non-empty field. Saving trims each name,
 * filters out emoji and rejects names over twenty characters. If all pass, the names are returned
 * in the intent for setCard to copy into a Card.
 */
package com.pellezo.card.activity.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.model.camera.Rect;
import com.pellezo.card.ui.card.ImageCardView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

/***
 * 添加/编辑联系人信息:姓名
 */
public class EditNameActivity extends YNCommonActivity implements TextWatcher {

	private EditText mName1EditText;
	private EditText mName2EditText;
	private EditText mEnName1EditText;
	private EditText mEnName2EditText;
	private EditText mEnName3EditText;
	/**
	 * Name regions on the card photo, taken from the intent; either one may be null.
	 */
	private Rect mNameImage;
	private Rect mEnNameImage;

	private ImageView mFirstView;
	private ImageView mSecondView;
	private ImageView mThirdView;
	private ImageView mFourView;
	private ImageView mFiveView;

	private ImageCardView mImageView;

	/**
	 * Validation state: onRightButtonClick resets both fields, and getNameString changes them when
	 * a name is too long.
	 */
	private boolean mIsOk = false;
	private EditText mErrorEditText = null;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState,R.layout.activity_edit_name , R.string.lbName, R.string.save_share_card);
	}

	@Override
	protected void initIntentSave(Bundle saveBundle) {
		super.initIntentSave(saveBundle);
		Intent intent = getIntent();
		// The extras are read back by casting from getSerializableExtra, which matches the Rect
		// objects open() stores.
		mNameImage = (Rect) intent.getSerializableExtra("name");
		mEnNameImage = (Rect) intent.getSerializableExtra("enName");
	}

	@Override
	protected void initView() {
		super.initView();
		mName1EditText = (EditText) findViewById(R.id.name1);
		mName2EditText = (EditText) findViewById(R.id.name2);
		mEnName1EditText = (EditText) findViewById(R.id.enName1);
		mEnName2EditText = (EditText) findViewById(R.id.enName2);
		mEnName3EditText = (EditText) findViewById(R.id.enName3);
		mImageView = (ImageCardView) findViewById(R.id.imageView);
		mFirstView = (ImageView) findViewById(R.id.x_frist);
		mSecondView = (ImageView) findViewById(R.id.x_second);
		mThirdView = (ImageView) findViewById(R.id.x_third);
		mFourView = (ImageView) findViewById(R.id.x_four);
		mFiveView = (ImageView) findViewById(R.id.x_five);
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		// The watchers are added before the setText calls below, so the prefilled text triggers
		// afterTextChanged and the clear icons match the initial values.
		mName1EditText.addTextChangedListener(this);
		mName2EditText.addTextChangedListener(this);
		mEnName1EditText.addTextChangedListener(this);
		mEnName2EditText.addTextChangedListener(this);
		mEnName3EditText.addTextChangedListener(this);
		mName1EditText.setText(getIntentString("name1"));
		mName2EditText.setText(getIntentString("name2"));

		mEnName1EditText.setText(getIntentString("enname1"));
		mEnName2EditText.setText(getIntentString("enname2"));
		mEnName3EditText.setText(getIntentString("enname3"));
		mFirstView.setOnClickListener(this);
		mSecondView.setOnClickListener(this);
		mThirdView.setOnClickListener(this);
		mFourView.setOnClickListener(this);
		mFiveView.setOnClickListener(this);

		// Uses the Chinese name rect's orientation first, then the English one, and falls back to
		// 0 when both are null.
		int oration = 0;
		if (mNameImage != null) {
			oration = mNameImage.getOration();
		} else if (mEnNameImage != null) {
			oration = mEnNameImage.getOration();
		}
		mImageView.setFile(getIntentString("path"), oration);

		// The Chinese fields share the listener for mNameImage and the English fields share the
		// one for mEnNameImage; focusing a field whose group has no rect hides the image.
		if (!StringUtil.isEmpty(mNameImage) || !StringUtil.isEmpty(mEnNameImage)) {
			OnFocusListener nameFocusListener = new OnFocusListener(mNameImage);
			OnFocusListener enNameFocusListener = new OnFocusListener(mEnNameImage);
			mName1EditText.setOnFocusChangeListener(nameFocusListener);
			mName2EditText.setOnFocusChangeListener(nameFocusListener);
			mEnName1EditText.setOnFocusChangeListener(enNameFocusListener);
			mEnName2EditText.setOnFocusChangeListener(enNameFocusListener);
			mEnName3EditText.setOnFocusChangeListener(enNameFocusListener);
		}

		SystemUtil.showInputMethodManagerDelay(mName1EditText);
		// Puts the caret at the end of the prefilled name.
		mName1EditText.setSelection(mName1EditText.getText().toString().length());
	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		mIsOk = true;
		// Cleared so that the first too-long field in the order name1, name2, enname1, enname2,
		// enname3 is the one that gets focus.
		mErrorEditText = null;
		Intent intent = getIntent();
		intent.putExtra("name1", getNameString(mName1EditText));
		intent.putExtra("name2", getNameString(mName2EditText));
		intent.putExtra("enname1", getNameString(mEnName1EditText));
		intent.putExtra("enname2", getNameString(mEnName2EditText));
		intent.putExtra("enname3", getNameString(mEnName3EditText));
		intent.putExtra("isEdit", "1");
		// For example, a 21-character name2 makes its extra null, shows a toast and focuses name2,
		// and the screen stays open without a result.
		if (!mIsOk) {
			SystemUtil.showInputMethodManagerNow(mErrorEditText, null);
			mErrorEditText.setSelection(mErrorEditText.getText().length());
		} else {
			// The same code as the request in open(). The caller copies the names into a Card
			// with setCard.
			setResult(EditCardActivity.ACTIVITY_EDIT_NAME, intent);
			finish();
		}
	}

	private String getNameString(EditText editText) {
		String name = StringUtil.filterEmoji(editText.getText().toString().trim());
		// The length is counted after trimming and emoji filtering: 20 characters pass and 21
		// fail. A toast is shown for each field that fails.
		if(name.length() > 20){
			mIsOk = false;
			// Keeps the first field that failed and ignores the ones after it.
			mErrorEditText = mErrorEditText != null ? mErrorEditText : editText;
			ToastUtil.showNormalMessage("输入的姓名不可以超过二十个字");
			name = null;
		}
		return name;
	}

	@Override
	public void finish() {
		// Hides the soft keyboard before the activity closes, on every finish path.
		SystemUtil.closeInputMethodManager(mName1EditText);
		super.finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A change in any field recomputes the clear icons of all five fields.
		changeStatus();
	}

	private void changeStatus() {

		choiceStatus(mName1EditText.getText().toString().trim(), mFirstView);

		choiceStatus(mName2EditText.getText().toString().trim(), mSecondView);

		choiceStatus(mEnName1EditText.getText().toString().trim(), mThirdView);

		choiceStatus(mEnName2EditText.getText().toString().trim(), mFourView);

		choiceStatus(mEnName3EditText.getText().toString().trim(), mFiveView);

	}

	private void choiceStatus(String name, ImageView mView) {
		// The caller has already trimmed the text, so a field holding only whitespace also hides
		// its icon.
		if (TextUtils.isEmpty(name)) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the extras back in the same way open() writes them: name1 to last name, name2 to first
	 * name, and enname1, enname2 and enname3 to the English first, middle and last names.
	 */
	public static void setCard(Intent intent, Card card) {
		card.setLastName(intent.getStringExtra("name1"));
		card.setFirstName(intent.getStringExtra("name2"));
		card.setEnFirstName(intent.getStringExtra("enname1"));
		card.setEnMiddleName(intent.getStringExtra("enname2"));
		card.setEnLastName(intent.getStringExtra("enname3"));
	}

	public static void open(Activity activity, Card card, Rect nameImage,
			Rect enNameImage, String imagePath) {
		Intent intent = new Intent(activity, EditNameActivity.class);
		intent.putExtra("name1", card.getLastName());
		intent.putExtra("name2", card.getFirstName());

		intent.putExtra("enname1", card.getEnFirstName());
		intent.putExtra("enname2", card.getEnMiddleName());
		intent.putExtra("enname3", card.getEnLastName());

		intent.putExtra("name", nameImage);
		intent.putExtra("enName", enNameImage);
		intent.putExtra("path", imagePath);
		// The result arrives under the same ACTIVITY_EDIT_NAME code that onRightButtonClick passes
		// to setResult.
		activity.startActivityForResult(intent, EditCardActivity.ACTIVITY_EDIT_NAME);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.x_frist:
			// Clearing the field fires afterTextChanged, which hides this icon; focus then moves
			// to the field and LoginActivity.keyboardAccording is called.
			mName1EditText.setText("");
			mName1EditText.requestFocus();
			LoginActivity.keyboardAccording(this);
			break;
		case R.id.x_second:
			mName2EditText.setText("");
			mName2EditText.requestFocus();
			LoginActivity.keyboardAccording(this);
			break;
		case R.id.x_third:
			mEnName1EditText.setText("");
			mEnName1EditText.requestFocus();
			LoginActivity.keyboardAccording(this);
			break;
		case R.id.x_four:
			mEnName2EditText.setText("");
			mEnName2EditText.requestFocus();
			LoginActivity.keyboardAccording(this);
			break;
		case R.id.x_five:
			mEnName3EditText.setText("");
			mEnName3EditText.requestFocus();
			LoginActivity.keyboardAccording(this);
			break;
		default:
			break;
		}
	}

	/**
	 * An inner class because it drives the enclosing activity's mImageView; each instance is bound
	 * to one name region.
	 */
	class OnFocusListener implements View.OnFocusChangeListener{

		private Rect rect;

		public OnFocusListener(Rect rect){
			this.rect = rect;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus does nothing, so the image keeps its state until another field gains
			// focus.
			if(hasFocus){
				if(this.rect != null){
					mImageView.setShowAll();
					mImageView.setRect(this.rect);
					mImageView.setVisibility(View.VISIBLE);
				} else{
					mImageView.setVisibility(View.GONE);
				}
			}
		}

	}

}
