/*
 * A settings screen for general options: a save-contacts switch whose display is handled by
 * CardController, an accurate-scan switch stored per user, and two rows that open other screens.
 * The PreActivity hooks split the setup. initData creates the controller, initView finds the
 * switches, and setViewData connects them, so setViewData needs both earlier hooks to have run.
 * Accurate-scan changes go straight to PreferenceWrapper and are committed on each toggle.
 */
package com.pellezo.card.activity.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.PreActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.SaveContactActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SettingCurrencyActivity extends PreActivity implements SwitchButton.OnChangeListener {
	private SwitchButton mSaveContactSwitchButton, mAccurateSwitchButton;
	private CardController mCardController;
	
    @SuppressLint("MissingSuperCall")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settingcurrency, R.string.setting_currency);
    }
    
    @Override
    protected void initData() {
    	super.initData();
    	// The save-contacts switch is handed to this controller in setViewData and again in
    	// isSaveContacts.
    	mCardController = new CardController(this);
    }

    @Override
    protected void initView() {
    	super.initView();
		mSaveContactSwitchButton = (SwitchButton)findViewById(R.id.currency_save_contacts_iv);
		mAccurateSwitchButton = (SwitchButton) findViewById(R.id.currency_accurate_iv);
    }

    @Override
    protected void setViewData() {
    	super.setViewData();
    	mCardController.setSwitchButton(mSaveContactSwitchButton);

		//是否精准扫描
		String id = PreferenceWrapper.get("userID", "0");
		// The value is read from the current user's store, with "1" meaning on and any other value
		// off. When nothing is stored the default "2" leaves the switch off, and a missing user ID
		// falls back to "0".
		String value = PreferenceWrapper.get(id, "camerasetting", "2");
		mAccurateSwitchButton.setmSwitchOn(value.equals("1"));
		// The stored state is applied before the listener is attached, so restoring it does not
		// write the value back.
		mAccurateSwitchButton.setOnChangeListener(this);

    	// setting
    	getRemoteSettings(new ArrayList<SwitchButton>());
    	
    	//Set ids
    	setOnClickListenerIds(R.id.currency_unsave_card, R.id.currency_together_card);
    }
    
    @Override
    protected void isSaveContacts(boolean is) {
    	super.isSaveContacts(is);
    	mCardController.setSwitchButton(mSaveContactSwitchButton);
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	
        switch (v.getId()) {
            case R.id.currency_unsave_card:
            	MobclickAgent.onEvent(this, "GENERAL_NO_SAVE_ADDRESS_BOOK");
            	SaveContactActivity.open(this);
                break;

            case R.id.currency_together_card:
            	CombineSameCardNewActivity.open(getContext());
                break;

            default:
                break;
        }
    }

	/**
	 * The setting is written as "1" when turned on and "2" when turned off, under the user ID read
	 * at the moment of the change. The single commit at the end saves either branch.
	 */
	@Override
	public void onChange(SwitchButton sb, boolean state) {
		if(state){//开启
			MobclickAgent.onEvent(this, "GENERAL_ACCURATE_ON");
			String id = PreferenceWrapper.get("userID", "0");
			PreferenceWrapper.put(id, "camerasetting", "1");
		}else{
			MobclickAgent.onEvent(this, "GENERAL_ACCURATE_OFF");
			String id = PreferenceWrapper.get("userID", "0");
			PreferenceWrapper.put(id, "camerasetting", "2");
		}
		PreferenceWrapper.commit();
	}

}
