/*
 * A notification settings screen with a main on/off row and two switches, sound and vibration,
 * each saved as a boolean under its own key through searchStatus and changeStatus. Turning the
 * main setting off also saves both switches as off, clears them, and hides their container.
 * Turning it back on only shows the container again, so both switches stay off until they are
 * switched on again. Stored state is loaded in initData, before initView attaches the listeners.
 */
package com.pellezo.card.activity.settings;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.PreActivity;
import com.pellezo.card.R;

public class SettingNewsNotifyActivity extends PreActivity implements SwitchButton.OnChangeListener {

    RelativeLayout main_switch;
    RelativeLayout setting_news_notify;
    SwitchButton notify_sound, notify_shock;
    TextView setting_news_notify_tv;

    /**
     * These keys are used both to load state in getStatus and to save it in changeStatus.
     */
    final String NotifyStatus = "notify_status";
    final String SoundStatus = "sound_status";
    final String ShockStatus = "shock_status";

    /**
     * Cached copies of the stored values; onClick and onChange toggle these instead of reading the
     * view.
     */
    boolean switchSound = false;
    boolean switchShock = false;
    boolean mIsNotifyOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_newsnotify, R.string.setting_news_notify);
    }

    @Override
    protected void initData() {
        super.initData();
        // The views are found here rather than in initView because getStatus, called at the end of
        // this method, already needs them.
        setting_news_notify = (RelativeLayout) findViewById(R.id.setting_news_notify);
        main_switch = (RelativeLayout) findViewById(R.id.main_switch);
        setting_news_notify_tv = (TextView) findViewById(R.id.setting_news_notify_iv);
        notify_sound = (SwitchButton) findViewById(R.id.notify_sound_iv);
        notify_shock = (SwitchButton) findViewById(R.id.notify_shock_iv);
        getStatus();
    }

    private void getStatus() {

        mIsNotifyOn = searchStatus(NotifyStatus);
        // The main state is applied first, so if it is off, the sound and vibration values are
        // saved as false before they are read back below.
        mainStatusChange(mIsNotifyOn);

        switchSound = searchStatus(SoundStatus);
        elseStatusChange(switchSound, notify_sound);

        switchShock = searchStatus(ShockStatus);
        elseStatusChange(switchShock, notify_shock);

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void initView() {
        super.initView();
        setting_news_notify.setOnClickListener(this);
        notify_sound.setOnChangeListener(this);
        notify_shock.setOnChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.setting_news_notify:
                // Example: starting with notifications on and sound on, a tap sets the field to
                // false and saves it. mainStatusChange then saves sound and vibration as false,
                // unchecks both switches, and hides the container.
                mIsNotifyOn=!mIsNotifyOn;
                changeStatus(NotifyStatus, mIsNotifyOn);
                mainStatusChange(mIsNotifyOn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange(SwitchButton sb, boolean state) {
        switch (sb.getId()) {
            case R.id.notify_sound_iv:
                // The cached flag is flipped on each callback; the state argument is not read.
                switchSound = !switchSound;
                changeStatus(SoundStatus, switchSound);
                elseStatusChange(switchSound, notify_sound);
                break;
            case R.id.notify_shock_iv:
                switchShock = !switchShock;
                changeStatus(ShockStatus, switchShock);
                elseStatusChange(switchShock, notify_shock);
                break;
            default:
                break;
        }
    }

    private void mainStatusChange(Boolean isNotifyOn) {
        // The label is cleared and then set to the off or on text, depending on the branch.
        setting_news_notify_tv.setText("");
        if (!isNotifyOn) {
            setting_news_notify_tv.setText("未开启");
            changeStatus(SoundStatus, false);
            elseStatusChange(false, notify_sound);
            changeStatus(ShockStatus, false);
            elseStatusChange(false, notify_shock);
            main_switch.setVisibility(View.GONE);
        } else {
            setting_news_notify_tv.setText("已开启");
            main_switch.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only updates the view; saving is left to callers through changeStatus.
     */
    private void elseStatusChange(Boolean status, SwitchButton button) {
        button.setmSwitchOn(status);
    }
}
