/*
 * Runs one screen for adding, editing or reviewing a single invoice title, with the mode taken
 * from the launch intent and kept in mType. In review mode the fields are read-only and empty
 * optional rows are hidden. Pressing the right button there switches the screen to edit mode in
 * place. In add and edit mode, typing in the name and tax fields is checked by
 * EditInvoiceController, which enables or disables the save button and slides the tax hint in and
 * out. Saving goes through the controller, and its success callbacks refresh mInvoiceModel and put
 * the screen back into review mode.
 */
package com.pellezo.card.activity.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.invoice.EditInvoiceController;
import com.pellezo.card.model.invoice.InvoiceModel;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class EditInvoiceActivity extends YNCommonActivity implements TextWatcher{
	private final static String EXTRA_TYPE = "type";
	private final static String EXTRA_DATA = "data";
	/**
	 * Line cap for the name, bank and phone fields in edit mode; review mode lifts it to
	 * Integer.MAX_VALUE so full values show.
	 */
	private static int MAX_LINES = 2;
	private EditInvoiceController mController;
	private LinearLayout mInvoiceTypeLayout;
	// 1 = add, 2 = edit, 3 = review
	private int mType;
	/**
	 * Gates saving in onRightButtonClick; setRightButtonClickable changes it together with the
	 * button colour.
	 */
	private boolean mRightButtonClickable = false;
	private InvoiceModel mInvoiceModel;
	private LinearLayout mTaxLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mPhoneLayout;
	private LinearLayout mBankLayout;
	private LinearLayout mAccountLayout;
	private View mTaxLine;
	private View mAddressLine;
	private View mPhoneLine;
	private View mBankLine;
	private View mAccountLine;
	private EditText mEditName;
	private EditText mEditTax;
	private EditText mEditAddress;
	private EditText mEditPhone;
	private EditText mEditBank;
	private EditText mEditAccount;
	private TextView mTextDepartment;
	private TextView mTaxToast;
	private TextView mDepartmentToast;
	/**
	 * Title labels that setTitleGrey recolours together when the screen switches between review
	 * and edit mode.
	 */
	private int[] mTextTitles=new int[]{R.id.tv_title_account,R.id.tv_title_address,R.id.tv_title_bank,R.id.tv_title_name,R.id.tv_title_phone,R.id.tv_title_tax,R.id.tv_title_type};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mode must be parsed before super.onCreate, because it picks the title and
		// right-button text; a missing or non-numeric extra makes parseInt throw, and a value
		// outside 1 to 3 skips super.onCreate entirely.
		mType = Integer.parseInt(getIntentString(EXTRA_TYPE));
		if(getType( )== 1)
			super.onCreate(savedInstanceState, R.layout.activity_edit_invoice, R.string.jw_add_invoice,R.string.btn_save);
		else if(getType( )== 2)
			super.onCreate(savedInstanceState, R.layout.activity_edit_invoice, R.string.jw_edit_invoice,R.string.btn_save);
		else if(getType( )== 3)
			super.onCreate(savedInstanceState, R.layout.activity_edit_invoice, R.string.jw_invoice_title,R.string.edit);
	}

	@Override
	public void onRightButtonClick(View view) {
		// Review mode gets past the gate even though the flag is false there, so the "edit" button
		// always responds.
		if(mRightButtonClickable||getType()==3){
			if(getType()==1){
				// Only the account text is trimmed before sending; the department text comes from
				// a non-editable TextView.
				mController.addInvoice(mEditAddress.getText().toString(), mEditBank.getText().toString(),mEditAccount.getText().toString().trim(),
						mEditName.getText().toString(), mTextDepartment.getText().toString(), mEditTax.getText().toString(), mEditPhone.getText().toString());
			}else if(getType()==2){
				// Needs mInvoiceModel from the intent data or from onAddInvoiceSuccess, since the
				// update is keyed by its invoiceId.
				mController.updateInvoice(mInvoiceModel.getInvoiceId(), mEditAddress.getText().toString(), mEditBank.getText().toString(),mEditAccount.getText().toString().trim(),
						mEditName.getText().toString(), mTextDepartment.getText().toString(), mEditTax.getText().toString(), mEditPhone.getText().toString());
			}else if(getType() == 3){
				// Switching to mode 2 here means the next press of the same button sends an update
				// instead of re-entering edit mode.
				mRightButtonClickable=true;
				setEditMode();
				mType = 2;
			}
		}
	}

	@Override
	public void onLeftButtonClick(View view) {
		// Review mode exits directly; add and edit ask for confirmation first, and
		// onRemindItemClick decides whether to leave.
		if(getType()==3)
			super.onLeftButtonClick(view);
		else{
			showRemindBox(new String[]{"取消","确定"}, "退出此次编辑？", "");
		}

	}

	@Override
	protected void initView() {
		super.initView();
		mTextDepartment = (TextView) findViewById(R.id.tv_department);
		mDepartmentToast=(TextView) findViewById(R.id.tv_department_toast);
		mTaxToast=(TextView)findViewById(R.id.tv_tax_toast);
		mEditName = (EditText) findViewById(R.id.et_name);
		mEditTax = (EditText) findViewById(R.id.et_tax);
		mEditAddress = (EditText) findViewById(R.id.et_address);
		mEditPhone = (EditText) findViewById(R.id.et_phone);
		mEditBank = (EditText) findViewById(R.id.et_bank);
		mEditAccount = (EditText) findViewById(R.id.et_account);
		mInvoiceTypeLayout = (LinearLayout) findViewById(R.id.ll_invoice);

		mTaxLayout = (LinearLayout) findViewById(R.id.taxlayout);
		mAddressLayout = (LinearLayout) findViewById(R.id.addresslayout);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phonelayout);
		mBankLayout = (LinearLayout) findViewById(R.id.banklayout);
		mAccountLayout = (LinearLayout) findViewById(R.id.accountlayout);

		mTaxLine = findViewById(R.id.line_tax);
		mAddressLine = findViewById(R.id.line_address);
		mPhoneLine = findViewById(R.id.line_phone);
		mBankLine = findViewById(R.id.line_bank);
		mAccountLine = findViewById(R.id.line_account);

	}

	@Override
	protected void initData() {
		super.initData();
		mController = new EditInvoiceController(this);
		// In edit and review mode this model fills the fields in setViewData and supplies the id
		// for updates.
		mInvoiceModel = new Gson().fromJson(getDataString(), InvoiceModel.class);

	}

	@Override
	protected void setViewData() {
		super.setViewData();

		// Fields are filled before setReviewMode runs, because hideNoneTextLayout hides rows by
		// checking whether their text is empty.
		if(getType() != 1){
			mEditAccount.setText(mInvoiceModel.getBankAccount());
			mEditAddress.setText(mInvoiceModel.getAddress());
			mEditBank.setText(mInvoiceModel.getBank());
			mEditName.setText(mInvoiceModel.getInvoiceTitle());
			mEditPhone.setText(mInvoiceModel.getTelphone());
			mEditTax.setText(mInvoiceModel.getTaxNo());
		}
		if(getType()==3)
			setReviewMode();
		else
			SystemUtil.showInputMethodManagerDelay(mEditName);
		// A new invoice starts with saving disabled; an existing one starts enabled, because its
		// stored values are taken as already valid.
		if(getType() ==1)
			setRightButtonClickable(false);
		else if(getType() ==2)
			setRightButtonClickable(true);

		// Watchers are attached after the fields are filled, so the prefilled text does not
		// trigger validation or the tax hint.
		addTextWatcher();
	}

	/**
	 * Only name and tax feed validation through afterTextChanged; the account field has its own
	 * watcher.
	 */
	private void addTextWatcher() {
		mEditName.addTextChangedListener(this);
		mEditTax.addTextChangedListener(this);
		mEditAccount.addTextChangedListener(new NumSpaceTextWatcher(mEditAccount));
	}

	/**
	 * Also used after a successful save, and it resets mType to 3 so the buttons behave as in
	 * review mode.
	 */
	private void setReviewMode() {
		mBarView.getTitle().setText(R.string.jw_invoice_title);
		mBarView.getRightTextView().setText(R.string.edit);

		mDepartmentToast.setVisibility(View.VISIBLE);
		mInvoiceTypeLayout.setVisibility(View.GONE);
		mEditName.setMaxLines(Integer.MAX_VALUE);
		mEditBank.setMaxLines(Integer.MAX_VALUE);
		mEditAddress.setMaxLines(Integer.MAX_VALUE);

		setTitleGrey(R.color.hui);
		setEditTextEditable(false);

		hideNoneTextLayout();
		mType = 3;
	}
	private void setEditMode() {
		SystemUtil.showInputMethodManagerDelay(mEditName);
		mDepartmentToast.setVisibility(View.GONE);
		mInvoiceTypeLayout.setVisibility(View.VISIBLE);
		mEditName.setMaxLines(MAX_LINES);
		mEditBank.setMaxLines(MAX_LINES);
		mEditPhone.setMaxLines(MAX_LINES);
		mEditAddress.setMaxLines(3);
		mBarView.getTitle().setText(R.string.jw_edit_invoice);
		mBarView.getRightTextView().setText(R.string.btn_save);

		setTitleGrey(R.color.selected_item_name_color);
		setEditTextEditable(true);

		showAllLayout();
		// Puts the cursor at the end of the name, e.g. after index 6 for a 6-character title,
		// instead of at the start.
		mEditName.setSelection(mEditName.getText().toString().length());
	}
	private void setTitleGrey(int color) {
		for(int i=0;i<mTextTitles.length;i++){
			((TextView)findViewById(mTextTitles[i])).setTextColor(getResources().getColor(color));
		}
	}

	private void setEditTextEditable(boolean isEditable) {
		EditText[] mEditTextViews={mEditName,mEditTax,mEditAddress,mEditPhone,mEditBank,mEditAccount};
		for(int i=0;i<mEditTextViews.length;i++){
			mEditTextViews[i].setFocusableInTouchMode(isEditable);
			mEditTextViews[i].setEnabled(isEditable);
			// Hints are cleared so disabled empty fields show nothing; setting the fields editable
			// again does not restore the hints.
			if(isEditable ==false){
				mEditTextViews[i].setHint("");
				mEditTextViews[i].clearFocus();
			}
		}
	}

	/**
	 * The three arrays are parallel by index, e.g. an empty tax field hides taxlayout and
	 * line_tax; the name row is not in the list, so it stays visible.
	 */
	private void hideNoneTextLayout() {
		EditText[] mEditTextViews={mEditTax,mEditAddress,mEditPhone,mEditBank,mEditAccount};
		View[] mViews={mTaxLayout,mAddressLayout,mPhoneLayout,mBankLayout,mAccountLayout};
		View[] mLines={mTaxLine,mAddressLine,mPhoneLine,mBankLine,mAccountLine};
		for(int i=0;i<mEditTextViews.length;i++){
			if(StringUtil.isEmpty(mEditTextViews[i].getText().toString())){
				mViews[i].setVisibility(View.GONE);
				mLines[i].setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Reverses hideNoneTextLayout so every optional row can be filled in while editing.
	 */
	private void showAllLayout() {
		View[] mViews={mTaxLayout,mAddressLayout,mPhoneLayout,mBankLayout,mAccountLayout};
		View[] mLines={mTaxLine,mAddressLine,mPhoneLine,mBankLine,mAccountLine};
		for(int i=0;i<mViews.length;i++){
			mViews[i].setVisibility(View.VISIBLE);
			mLines[i].setVisibility(View.VISIBLE);
		}

	}

	public void onAddInvoiceSuccess(String data) {
		MobclickAgent.onEvent(JwApplication.mContext, "AddNewInvoice");
		// Replaces the model with the server's copy, so a later edit from this screen has an
		// invoiceId to update.
		mInvoiceModel = new Gson().fromJson(data, InvoiceModel.class);
		setReviewMode();
		SystemUtil.closeInputMethodManager(mEditName);
	}

	public void onUpdateInvoiceSuccess(String data) {
		// The model is rebuilt from the current field text, so a later edit or review starts from
		// the saved values.
		mInvoiceModel.setAddress(mEditAddress.getText().toString());
		mInvoiceModel.setBank(mEditBank.getText().toString());
		mInvoiceModel.setBankAccount(mEditAccount.getText().toString());
		mInvoiceModel.setInvoiceTitle(mEditName.getText().toString());
		mInvoiceModel.setTaxNo(mEditTax.getText().toString());
		mInvoiceModel.setTelphone(mEditPhone.getText().toString());
		setReviewMode();
	}

	private int getType() {
		return mType;
	}

	private String getDataString() {
		return getIntentString(EXTRA_DATA);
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
		// Saving needs both a valid name and a valid tax number; either check failing greys out
		// the button.
		setRightButtonClickable(mController.checkNameValidate(mEditName.getText().toString())
				&&mController.checkTaxValidate(mEditTax.getText().toString()));
		if(mController.checkTaxValidate(mEditTax.getText().toString()))
			hideTaxToast();
		else
			showTaxToast();

	}

	private void showTaxToast() {
		// The guard keeps each keystroke from restarting the slide-in while the hint is already
		// visible.
		if(mTaxToast.getVisibility()!=View.VISIBLE){
			mTaxToast.setVisibility(View.VISIBLE);
			Animation bottomanim=AnimationUtils.loadAnimation(this, R.anim.down_to_in);
			mTaxToast.startAnimation(bottomanim);
		}

	}
	private void hideTaxToast() {
		if(mTaxToast.getVisibility()==View.GONE)
			return;

		Animation bottomanim=AnimationUtils.loadAnimation(this, R.anim.out_from_top);
		bottomanim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The text may have changed while the hint slid out, so validity is checked again
				// and the hint is brought back if the tax number is still invalid.
				mTaxToast.setVisibility(View.GONE);
				if(!mController.checkTaxValidate(mEditTax.getText().toString()))
					showTaxToast();
			}
		});

		mTaxToast.startAnimation(bottomanim);

	}


	/**
	 * The colour is only a visual cue; mRightButtonClickable is what onRightButtonClick actually
	 * checks.
	 */
	private void setRightButtonClickable(boolean isClickable){
		if(isClickable)
			mBarView.getRightTextView().setTextColor(getResources().getColor(R.color.white));
		else
			mBarView.getRightTextView().setTextColor(getResources().getColor(R.color.save_unclickable));
		mRightButtonClickable=isClickable;
	}

	/**
	 * The type is passed as a string ("1", "2" or "3") and parsed in onCreate; data is the invoice
	 * JSON read by initData.
	 */
	public static void open(Context context, String type, String data) {
		Intent intent = new Intent(context, EditInvoiceActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_DATA, data);
		context.startActivity(intent);
	}
	
	@Override
	public void onRemindItemClick(int position, int id) {
		// Only position 2 of the confirmation box leaves the screen, and it does so without
		// saving; any other position keeps editing.
		if(position==2){
			finish();
		}
	}

}
