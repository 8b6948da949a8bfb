/*
 * A privacy settings screen with four switches for people visibility, card recommendation, card
 * update and card shoot. Their displayed state comes from showRemoteSettings, and their changes
 * are sent through ordinaryPreferenceListener with codes 1 to 4. A fifth row, contacts
 * recommendation, is hidden in initView. setViewData restores the stored state first, then
 * attaches listeners, then hands the same list to getRemoteSettings.
 */
package com.pellezo.card.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellezo.card.PreActivity;
import com.pellezo.card.R;

import java.util.ArrayList;

public class SettingPrivateActivity extends PreActivity implements SwitchButton.OnChangeListener {
    private SwitchButton private_people_visible, private_contacts_recommend_iv, private_card_recommend, private_card_update,
            private_card_shoot;
    private RelativeLayout private_contacts_recommend;

    /**
     * Built in initMemory and reused by initSwichButton, so initMemory must run first or
     * getRemoteSettings would get null.
     */
    private ArrayList<SwitchButton> switchButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settingprivate, R.string.setting_private);
    }

    @Override
    protected void initView() {
        super.initView();
        private_people_visible = (SwitchButton) findViewById(R.id.private_people_visible_iv);
        private_contacts_recommend_iv = (SwitchButton) findViewById(R.id.private_contacts_recommend_iv);
        private_card_recommend = (SwitchButton) findViewById(R.id.private_card_recommend_iv);
        private_card_update = (SwitchButton) findViewById(R.id.private_card_update_iv);
        private_card_shoot = (SwitchButton) findViewById(R.id.private_card_shoot_iv);
        private_contacts_recommend = (RelativeLayout) findViewById(R.id.private_contacts_recommend);
        private_contacts_recommend.setVisibility(View.GONE);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The stored state is shown before the listeners are attached, so showing it sends nothing.
        initMemory();
        private_people_visible.setOnChangeListener(this);
        private_contacts_recommend_iv.setOnChangeListener(this);
        private_card_recommend.setOnChangeListener(this);
        private_card_update.setOnChangeListener(this);
        private_card_shoot.setOnChangeListener(this);
        initSwichButton();
    }

    private void initMemory() {
        // The order of this list sets which index each switch reads.
        switchButtons = new ArrayList<SwitchButton>();

        switchButtons.add(private_people_visible);
        switchButtons.add(private_card_recommend);
        switchButtons.add(private_card_update);
        switchButtons.add(private_card_shoot);

        for (int i = 0; i < switchButtons.size(); i++) {
            // The list positions 0 to 3 go to showRemoteSettings. onChange sends codes 1 to 4 for
            // the same switches in the same order, so for example private_card_update reads index
            // 2 and sends code 3.
            switchButtons.get(i).setmSwitchOn(showRemoteSettings(i));
        }

    }

    private void initSwichButton() {
        // Runs after the listeners are attached, unlike initMemory.
        getRemoteSettings(switchButtons);
    }

    @Override
    public void onChange(SwitchButton sb, boolean state) {
        // Each code passed below is the switch's position in switchButtons plus one. Any other ID
        // falls to default and sends nothing.
        switch (sb.getId()) {
            case R.id.private_people_visible_iv:
                ordinaryPreferenceListener(1, state, sb);
                break;
            case R.id.private_card_recommend_iv:
                ordinaryPreferenceListener(2, state, sb);
                break;
            case R.id.private_card_update_iv:
                ordinaryPreferenceListener(3, state, sb);
                break;
            case R.id.private_card_shoot_iv:
                ordinaryPreferenceListener(4, state, sb);
                break;
            default:
                break;
        }
    }
}
