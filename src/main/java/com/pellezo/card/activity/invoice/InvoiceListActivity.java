/*
 * Shows the user's saved invoice titles in a list that the framework fills from the request tied
 * to R.id.invoicelistview. A tap opens EditInvoiceActivity in review mode with the item's JSON. A
 * long press asks EditInvoiceController to show a menu for that item's invoiceId. When the delete
 * succeeds, the list removes the remembered item. The footer's add action is refused once the list
 * reaches its limit.
 */
package com.pellezo.card.activity.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.controller.invoice.EditInvoiceController;
import com.pellezo.card.tool.ToastUtil;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.review.YNLinearLayout;
import com.yn.framework.review.YNListView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.view.YJNListView;

public class InvoiceListActivity extends YNAutomaticActivity implements
		YJNListView.OnItemClickListener<String>, YJNListView.OnItemLongClickListener<String> {
	private YNListView mInvoiceListView;
	private String mLongClickItem;
	private EditInvoiceController mEditInvoiceController;
	
	@Override
	protected int[] getHttpId() {
		return new int[] { R.id.invoicelistview };
	}

	@Override
	public void onHttpSuccess(Object obj, View v) {
		super.onHttpSuccess(obj, v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_invoice_list,
				R.string.jw_title_my_invoice);
	}

	@Override
	protected boolean isShowLoadDataNullView() {
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
		mInvoiceListView=(YNListView) findViewById(R.id.invoicelistview);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		mInvoiceListView.setOnItemClickListener(this);
		mInvoiceListView.setOnItemLongClickListener(this);
		
		// blocks adding once the list already holds 20 invoices plus the footer
		((YNLinearLayout)mInvoiceListView.getOtherFooterView()).setOnBackListener(new OnYNBackListener(){

			@Override
			public boolean checkParams() {
				boolean isHandled=false;
				// getCount includes the footer row, so the threshold is 21; when checkParams
				// returns true, the footer's own action is not taken.
				if(mInvoiceListView.getCount()>=21){
					ToastUtil.showMessage(InvoiceListActivity.this, "最多添加20张发票信息");
					isHandled=true;
				}
				return isHandled;
			}});
	}

	

	@Override
	public void onItemClick(String data) {
		// "3" opens the invoice read-only; the user can switch to editing from there.
		EditInvoiceActivity.open(this, "3", data);
	}

	@Override
	public void onItemLongClick(String data) {
		// The controller is created on first use and reused for later long presses.
		if(mEditInvoiceController==null)
			mEditInvoiceController = new EditInvoiceController(this);
		// Only the most recent long-pressed item is kept, and onDeleteInvoiceSuccess removes that
		// exact JSON string from the list.
		mLongClickItem = data;
		JSON json = new JSON(data);
		mEditInvoiceController.showListMenu(json.getString("invoiceId"));
		
	}

	public void onDeleteInvoiceSuccess(String data) {
		mInvoiceListView.remove(mLongClickItem);
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, InvoiceListActivity.class);
		context.startActivity(intent);
	}

}
