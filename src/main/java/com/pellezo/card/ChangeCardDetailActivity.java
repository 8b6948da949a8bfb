/*
 * Shows one card passed in the launching intent and lets the user send a card-swap request for it.
 * startThisActivity packs the card and a refer string into the intent, and onCreate reads the card
 * back and fills the views only when one arrived. The button's text and enabled state and mCard's
 * reqStatus always change together through doChange and doUnChange. finishActivity returns that
 * status as the "reqstatus" result, whether the user leaves by the back button, by the back key or
 * after a swap is accepted.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.widget.WebImageView;

public class ChangeCardDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvTopTitle;
	private WebImageView ivPhoto;
	private TextView tvName;
	private TextView tvTitle;
	private TextView tvCompany;
	private Button btnChange;
	private TextView tvTip;

	private Card mCard;
	
	/**
	 * Started for a result so the caller receives the "reqstatus" extra set in finishActivity;
	 * referString is read back in makeRequest and sent as the refer argument of the swap request.
	 */
	public static void startThisActivity(Activity starter, Card card, int requestCode, String referString){
		Intent intent = new Intent(starter, ChangeCardDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", card);
		bundle.putString("refer", referString);
		intent.putExtras(bundle);
		starter.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_card_detail);
		
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				mCard = (Card) bundle.getSerializable("card");
			}
		}
		// Views are bound and filled only when a card arrived in the extras; with no card the
		// layout stays as inflated and no listeners are attached.
		if(mCard != null){
			bindView();
			initData();
		}
	}
	
	private void bindView(){
		tvTopTitle = (TextView)findViewById(R.id.topTitle);
		ivPhoto = (WebImageView)findViewById(R.id.photo);
		tvName = (TextView)findViewById(R.id.name);
		tvTitle = (TextView)findViewById(R.id.title);
		tvCompany = (TextView)findViewById(R.id.company);
		btnChange = (Button)findViewById(R.id.btnChange);
		tvTip = (TextView)findViewById(R.id.tip);
		btnChange.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		tvTopTitle.setText(mCard.getName());
		ivPhoto.loadImage(mCard.getPhotoRemotePath(), ImageLoadConfigFactory.AVATAR);
		tvName.setText(mCard.getName());
		if(!TextUtils.isEmpty(mCard.getPosition())){
			// Position and company may hold several parts joined by "@@@", and only the text
			// before the first separator is shown; with limit 2, "Manager@@@Sales@@@X" splits into
			// "Manager" and "Sales@@@X", so "Manager" is displayed.
			String[] ps = mCard.getPosition().split("@@@", 2);
			tvTitle.setText(ps[0]);
		}
		if(!TextUtils.isEmpty(mCard.getCompany())){
			String[] cs = mCard.getCompany().split("@@@", 2);
			tvCompany.setText(cs[0]);
		}
		// Status "1" marks a request already sent, so the button starts disabled; any other
		// non-empty value leaves it sendable, and an empty status keeps the button as the layout
		// defines it.
		if(!TextUtils.isEmpty(mCard.getReqStatus())){
			if(mCard.getReqStatus().equals("1")){
				doChange();
			} else {
				doUnChange();
			}
		}
		
		if(!TextUtils.isEmpty(mCard.getTag())){
			Drawable drawable;
			tvTip.setVisibility(View.VISIBLE);
			if(JwMessage.TYPE_IN_MY_CONTACT.equals(mCard.getTag())){
				drawable = getResources().getDrawable(R.drawable.zainidetongxunlu);
				tvTip.setText(R.string.ta_in_coll);
			} else if(JwMessage.TYPE_HAS_YOUR_CARD.equals(mCard.getTag())){
				drawable = getResources().getDrawable(R.drawable.younimingpian);
				tvTip.setText(R.string.ta_has_your_business);
			} else {
				drawable = getResources().getDrawable(R.drawable.younidelianxifangshi);
				tvTip.setText(R.string.ta_has_your_contact);
			}
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its own
			// minimum size is used here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvTip.setCompoundDrawables(drawable, null, null, null);
			
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.btnChange:
			// In trial mode the user is sent to login; otherwise the request goes out only when
			// Tool.isMycardComplete() returns true, else the dialog from Common is shown.
			if (Common.isTrailMode()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (Tool.isMycardComplete()) {
				makeRequest();
			} else {
				Common.createGotoCompileDialog(this);
			}
			break;
		}
	}
	
	protected void makeRequest(){
		if (Tool.hasInternet(getApplicationContext())) {
			try {
				HttpServiceHelper.doSwapCard(getApplicationContext(), mCard.getUserID(), mCard.getTargetId(), mCard.getCardID(), 
						true, true, getIntent().getStringExtra("refer"), "", null, new HttpRequestCallBack(getApplicationContext(), true, true) {

					@Override
					public void onSuccessReceive(
							BaseResponse resultData) {
						// Records under the card's user ID that a request to this target was made,
						// as the value "1" for the key "_req_" plus the target id.
						PreferenceWrapper.put(mCard.getUserID(), "_req_" + mCard.getTargetid(),"1");
						PreferenceWrapper.commit();
						doChange();
						swapFinish();
						finishActivity();
					}

					@Override
					public void onFailureReceive(
							BaseResponse resultData) {
						// Status "121" is handled exactly like success: the request is recorded,
						// the button disabled and the confirmation screen opened; any other status
						// resets the button and shows the server's message.
						if(resultData.getStatus().equals("121")){
							PreferenceWrapper.put(mCard.getUserID(), "_req_" + mCard.getTargetid(),"1");
							PreferenceWrapper.commit();
							doChange();
							swapFinish();
							finishActivity();
						} else {
							doUnChange();
							Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onIoError(Exception error) {
						// Each transport failure resets the button to the sendable state and shows
						// the same slow-network toast before the base callback's own handling
						// runs.
						doUnChange();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onIoError(error);
					}
					
					@Override
					public void onNetWorkInvalid() {
						doUnChange();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onNetWorkInvalid();
					}
					
					@Override
					public void onServerError(Exception e) {
						doUnChange();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onServerError(e);
					}
				});
			} catch (Exception e) {
				// An exception while starting the request is only printed; the button and status
				// keep their current values.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_is_slow), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void doChange() {
		btnChange.setText(R.string.exchanged);
		btnChange.setEnabled(false);
		mCard.setReqStatus("1");
	}
	
	private void doUnChange() {
		btnChange.setText(R.string.card_exchange);
		btnChange.setEnabled(true);
		mCard.setReqStatus("0");
	}
	
	/**
	 * Opens the confirmation screen with the card ID and two strings; it is called before
	 * finishActivity, so that screen starts while this one closes.
	 */
	private void swapFinish() {
		Intent intent = new Intent(this, AddContactFinishActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cardId", mCard.getCardID());
		bundle.putString("title", getString(R.string.add_contact_request));
		bundle.putString("text", getString(R.string.hasbeensent));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void finishActivity(){
		// The caller gets RESULT_OK every time, with "reqstatus" holding "1" once a swap was sent
		// or accepted and "0" after a failure.
		setResult(RESULT_OK, new Intent().putExtra("reqstatus",mCard.getReqStatus()));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through finishActivity so the result carries the status;
		// super.onKeyDown still runs afterwards and its value is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
