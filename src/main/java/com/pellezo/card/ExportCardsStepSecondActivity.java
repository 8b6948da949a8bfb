/*
 * Second step of exporting the user's cards by email, where the user picks an address from the
 * EmailAdapter list or types one into the edit box. onCreate binds the views, falls back to
 * typed-only input when the adapter has no addresses, sizes the list, wires the listeners, builds
 * a Handler and fills the header through initData. The list's item listener, the "other email"
 * checkbox and the edit box share the adapter's isSelected map, and that map decides which address
 * the send button reads. Send checks the chosen address, saves it under "exportcardemail" and
 * calls HttpServiceHelper.exportCards. The callback opens ExportCardsFinishActivity on success or
 * shows a toast on failure.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.adapter.EmailAdapter;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.util.Iterator;

public class ExportCardsStepSecondActivity extends BaseActivity {
	
    public static final int EXPORT_ERROR = 1000;
	public static final int EXPORT_SUCCESS = 1001;
	public static final int EXPORT_NO_CARDS = 1002;
	public static final int EXPORT_SYSTEM_ERROR = 1003;
	private ListView mListView;
	private CheckBox mCheckBox;
	private EditText mEditText;
	private Button mSend,btnBack;
	private String mEmail, userId;
	private ImageView mType;
	private TextView mCardCount;
	private ProgressDialog dialog;
	private EmailAdapter mAdapter;
	private Handler mHandler;
	/**
	 * True while the adapter offers stored addresses; once false, send always reads the edit box
	 * whatever its enabled state.
	 */
	private boolean isCardEmail = true;
	private RelativeLayout mListLayout,mSelectLayout , mMycardEmaiLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = PreferenceWrapper.get("userID", "0");
		setContentView(R.layout.exportcardsstepsecond);
		mEditText = (EditText) findViewById(R.id.ed_useotheremail);
		mListView = (ListView) findViewById(R.id.email_list);
		mCheckBox = (CheckBox) findViewById(R.id.isedit);
		mSend = (Button) findViewById(R.id.btn_sendemail);
		btnBack = (Button) findViewById(R.id.btn_secondback);
		mType = (ImageView) findViewById(R.id.exportmethodimage);
		mCardCount = (TextView) findViewById(R.id.exportcount);
		mListLayout = (RelativeLayout) findViewById(R.id.listlayout);
		mSelectLayout= (RelativeLayout) findViewById(R.id.othermaillayout);
		mMycardEmaiLayout = (RelativeLayout) findViewById(R.id.tiplayout2);
		
		mAdapter = new EmailAdapter(this);
		// With no stored addresses, the list, the choice row and the tip are hidden and the edit
		// box becomes the only input.
		if (mAdapter.mList == null || mAdapter.mList.isEmpty()){
			mListLayout.setVisibility(View.GONE);
			mSelectLayout.setVisibility(View.GONE);
			mMycardEmaiLayout.setVisibility(View.GONE);
			mEditText.setEnabled(true);
			isCardEmail = false;
		}
		mListView.setAdapter(mAdapter);

		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Called after setAdapter so that measure() finds the adapter; myListener then wires the
		// list, checkbox and buttons.
		measure();
		myListener();

		// Each code dismisses the dialog field; success moves on to the finish screen and the rest
		// toast. Within this class only the send button's catch block posts a message, and it
		// posts EXPORT_ERROR.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EXPORT_SUCCESS:
					Tool.dismissDialog(ExportCardsStepSecondActivity.this, dialog);
					Intent intent = new Intent(ExportCardsStepSecondActivity.this,
							ExportCardsFinishActivity.class);
					startActivity(intent);
					finish();
					break;

				case EXPORT_ERROR:
					Tool.dismissDialog(ExportCardsStepSecondActivity.this, dialog);
					ToastUtil.makeText(ExportCardsStepSecondActivity.this,
							getString(R.string.senderror), Toast.LENGTH_SHORT).show();
					break;
				case EXPORT_NO_CARDS:
					Tool.dismissDialog(ExportCardsStepSecondActivity.this, dialog);
					ToastUtil.makeText(ExportCardsStepSecondActivity.this,
							getString(R.string.nocardsend), Toast.LENGTH_SHORT).show();
					break;
				case EXPORT_SYSTEM_ERROR:
					Tool.dismissDialog(ExportCardsStepSecondActivity.this, dialog);
					ToastUtil.makeText(ExportCardsStepSecondActivity.this,
							getString(R.string.senderror), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		initData();
	}

	@Override
	public void initData() {
		// "1" shows the Outlook image and "2" the Gmail image; any other value, including the
		// default "3", keeps the layout's image.
		String type = PreferenceWrapper.get("exportCardType", "3");
		if (type.equals("1")) {
			mType.setImageResource(R.drawable.outlook);
		} else if (type.equals("2")) {
			mType.setImageResource(R.drawable.gmail);
		}
		
		int count = Cards.returnCardCount(this, userId);
		// The count is padded with a space on each side so it sits apart from the surrounding
		// label text.
		mCardCount.setText(" " + String.valueOf(count) + " ");
	}

	private void myListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//自己携带的邮箱的item的监听

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's ViewHolder comes from the view tag; its checkbox is flipped by hand
				// because item focus is disabled, and the new state is stored in isSelected under
				// the row position.
				EmailAdapter.ViewHolder vHolder = (EmailAdapter.ViewHolder) view.getTag();
				vHolder.cBox.toggle();// 反转
				mAdapter.isSelected.put(position, vHolder.cBox.isChecked());
				if (vHolder.cBox.isChecked()) {//当选中的是数据上的邮箱时，快速邮箱禁用
					mEditText.setEnabled(false);
					// Picking a stored address makes the choice exclusive between keys 0 and 1:
					// tapping row 1 with {0:true,1:false} stores 1 as true and then forces 0 to
					// false. Only these two keys are adjusted.
					if (mAdapter.isSelected.size() > 1) {
						if (position == 0) {//当你数据库有两个邮箱地址，并已经有选择，选了原来的，保证另外一个为未选中状态
							mAdapter.isSelected.put(1, false);
						} else {
							mAdapter.isSelected.put(0, false);
						}
					}
					// Unchecking the "other email" box returns to list mode, and resetting the
					// adapter redraws every row's checkbox from isSelected.
					mCheckBox.setChecked(false);
					mListView.setAdapter(mAdapter);
				} else {//如果当前选中的邮箱为未选中状态，重置该变量
					mAdapter.isSelected.put(position, vHolder.cBox.isChecked());
				}
			}
		});

		mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box switches to typed input: keys 0 to size-1 are cleared, the rows
				// are redrawn and any earlier list choice in mEmail is dropped.
				if (isChecked) {
					mEditText.setEnabled(true);
					for (int i = 0; i < mAdapter.isSelected.size(); i++) {
						mAdapter.isSelected.put(i, false);
					}
					mListView.setAdapter(mAdapter);
					mEmail = null;
				} else {
					mEditText.setEnabled(false);
				}
			}
		});

		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeat taps are ignored so that a single press sends only one export
				// request.
				if(!Tool.isFastDoubleClick())
				{
				try {
					
					// The typed text is used whenever the edit box is enabled or no stored
					// addresses exist; otherwise the selection map is searched.
					if (mEditText.isEnabled() || !isCardEmail) {
						mEmail = mEditText.getText().toString().trim();
					}else if(isCardEmail){
						mEmail = null;
						// The counter i counts iterations and is used as the mList index, so a key
						// and its address match only while the map yields keys 0, 1, 2 in order.
						// The last true entry wins: {0:false,1:true} gives mList.get(1). With
						// nothing selected, mEmail stays null.
						Iterator iter = mAdapter.isSelected.keySet().iterator();
						int i = 0;
						while (iter.hasNext()) {
							Object key = iter.next();
							boolean val = mAdapter.isSelected.get(key);
							if (val) {
								mEmail = mAdapter.mList.get(i);
							}
							i++;
						}
					}

					// A null, empty or one-character address opens the exportbyemailtip alert, and
					// no request is sent.
					if (mEmail == null || mEmail.equals("") || (mEmail.length() == 1)) {
						new JwAlertDialog.Builder(ExportCardsStepSecondActivity.this)
								.setTitle(R.string.looknoticetitle)
								.setMessage(R.string.exportbyemailtip)
								.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
					} else {
						// A valid address is stored and committed before the request, and the
						// export type is read with the same "3" default that initData uses.
						if (checkEmail(mEmail)) {
							PreferenceWrapper.put("exportcardemail", mEmail);
							PreferenceWrapper.commit();
							String type = PreferenceWrapper.get("exportCardType", "3");
							String email = mEmail;
							HttpServiceHelper.exportCards(ExportCardsStepSecondActivity.this
									, userId, type, email,
									new HttpRequestCallBack(
									ExportCardsStepSecondActivity.this,true,true) {
										@Override
										public Dialog onCreateDialog() {
											// The parent's dialog is cast to ProgressDialog so its
											// message can be set to the exporting text.
											ProgressDialog dialog = (ProgressDialog) super.onCreateDialog();
											dialog.setMessage(getString(
													R.string.exportingcard));
											return dialog;
										}
										
										@Override
										public void onSuccessReceive(BaseResponse resultData) {
											// Finishing this step after starting the finish screen
											// keeps the user from returning to it with back.
											Tool.dismissDialog(ExportCardsStepSecondActivity.this, ExportCardsStepSecondActivity.this.dialog);
											Intent intent = new Intent(ExportCardsStepSecondActivity.this,
													ExportCardsFinishActivity.class);
											startActivity(intent);
											finish();
										}

										@Override
										public void onFailureReceive(BaseResponse resultData) {
											// A failure status of "22" shows the no-cards message;
											// every other status shows the generic send error.
											if (resultData.getStatus().equals("22")) {
												ToastUtil.makeText(ExportCardsStepSecondActivity.this,
														getString(R.string.nocardsend), Toast.LENGTH_SHORT).show();
											} else {
												ToastUtil.makeText(ExportCardsStepSecondActivity.this,
														getString(R.string.senderror), Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onServerError(Exception e) {
											ToastUtil.makeText(ExportCardsStepSecondActivity.this,
													getString(R.string.senderror), Toast.LENGTH_SHORT).show();
										}
										
										@Override
										public void onIoError(Exception e) {
											ToastUtil.makeText(ExportCardsStepSecondActivity.this,
													getString(R.string.senderror), Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							new JwAlertDialog.Builder(ExportCardsStepSecondActivity.this)
									.setTitle(R.string.looknoticetitle)
									.setMessage(R.string.emailerrortip)
									.setPositiveButton(getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						}
					}
				} catch (Exception e) {
					// Any exception raised while the request is being built goes through the
					// Handler as EXPORT_ERROR, which shows the send-error toast.
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(EXPORT_ERROR);
					mHandler.sendMessage(msg);
				}
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExportCardsStepSecondActivity.this,
						ExportCardsFirstStepActivity.class);
				// "skip_veri" is passed on only when this screen was opened with that exact value;
				// the hardware back key in onKeyDown always sets it.
				String skip_veri = getIntent().getStringExtra("skip_veri");
				if (skip_veri != null && skip_veri.equals("skip_veri")) {
					intent.putExtra("skip_veri", skip_veri);
				}
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) navigates, so holding the key does not start
		// the first step more than once; every call returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(ExportCardsStepSecondActivity.this,
					ExportCardsFirstStepActivity.class);
			intent.putExtra("skip_veri", "skip_veri");
			startActivity(intent);
			finish();
		}
		return false;
	}

	public boolean checkEmail(String email) {
		return Tool.validateEmail(email);
	}

	/**
	 * 设置ListView的高度
	 */
	private void measure() {
		// Each row is built with a null convertView and measured with unspecified specs (0, 0),
		// and the row heights are summed. The dividers between rows are then added: 2 rows of 60px
		// with a 1px divider give 121.
		ListAdapter adapter = mListView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, mListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight + mListView.getDividerHeight()*(mAdapter.getCount() - 1);
			mListView.setLayoutParams(params);
		}
	}
}
