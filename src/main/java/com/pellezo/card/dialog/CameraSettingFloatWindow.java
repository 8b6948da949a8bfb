/*
 * Shows a floating panel, anchored to a source view, with a checkbox for a per-user camera setting
 * and a link to the shooting-tips screen. The setting is stored in preferences under the saved
 * userID (default "0"): "1" means on, "2" means off. initView restores it before the listener is
 * attached. Each later toggle updates the label, logs an analytics event and commits. show first
 * displays the base window, then draws a dark translucent background with a pointer toward the
 * source view.
 */
package com.pellezo.card.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.ui.util.ShootTipsActivity;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.view.LayoutDrawIconBackground;

public class CameraSettingFloatWindow extends FloatWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LayoutDrawIconBackground mLayoutDrawIconBackground;
    private Context mContext;
    private CheckBox mCheckBox;

    public CameraSettingFloatWindow(Context context) {
        super(R.layout.float_camera_setting, context);
        mContext = context;
        mLayoutDrawIconBackground = new LayoutDrawIconBackground();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        contentView.findViewById(R.id.ll_jiaocheng).setOnClickListener(this);
        // The listener is attached after setChecked, so restoring the saved state does not run
        // onCheckedChanged; the label is set directly instead.
        mCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox);

        // Any stored value other than "1", including the default "2" used when nothing is saved,
        // leaves the box unchecked.
        mCheckBox.setChecked(PreferenceWrapper.get(PreferenceWrapper.get("userID", "0"), "camerasetting", "2").equals("1"));
        mCheckBox.setText(mCheckBox.isChecked() ? R.string.jw_on : R.string.jw_off);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void show(View sourceView) {
        super.show(sourceView);

        LayoutDrawIconBackground.Params params = new LayoutDrawIconBackground.Params();
        // #bf000000 is black at alpha 0xbf, which is 191 of 255, or about 75% opaque.
        params.bgColor = Color.parseColor("#bf000000");
        params.marginRight = 10;
        View controlView = getContextView().findViewById(R.id.layout);

        mLayoutDrawIconBackground.setParams(params).setWhitTriangleRadioRoundRectListenerBg(sourceView, controlView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jiaocheng:
                ShootTipsActivity.open(mContext);
                close();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCheckBox.setText(isChecked ? R.string.jw_on : R.string.jw_off);
        if (isChecked) {
            MobclickAgent.onEvent(mContext, "cloud_on");
            PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "camerasetting", "1");
        } else {
            MobclickAgent.onEvent(mContext, "cloud_off");
            PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "camerasetting", "2");
        }
        // Commit runs once after either branch, so the new value is persisted whichever way the
        // box moved.
        PreferenceWrapper.commit();
    }
}
