/*
 * Lists the settings entries and opens a matching screen for each tapped row. setViewData fills
 * the version row and then registers seven view ids for clicks, each with its own case in onClick.
 * It reads the version view that initView looked up, so it needs initView to have run first.
 */
package com.pellezo.card.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellezo.card.MyAccountActivity;
import com.pellezo.card.R;
import com.pellezo.card.util.UmengKey;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.SystemUtil;

public class SettingActivity extends YNCommonActivity
{
    VersionView mSettingVersion;

    RelativeLayout mSettingCurrency, mSettingNewsNotify, mSettingPrivate, mSettingAbout;

    RelativeLayout mSettingHelpReturn;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_setting, R.string.setting);
    }

    @Override
    protected void initView()
    {
        super.initView();
        mSettingVersion = (VersionView) findViewById(R.id.setting_version);
    }

    @Override
    protected void setViewData()
    {
        super.setViewData();
        setVersion();
        // Every id listed here has a case in onClick; an id added here without a case would reach
        // only the base handler.
        setOnClickListenerIds(R.id.idManager, R.id.setting_currency, R.id.setting_news_notify,
                R.id.setting_private, R.id.setting_about, R.id.setting_version, R.id.setting_wechat);
    }

    private void setVersion()
    {
        // Passes the framework build's ENVIRONMENT flag to the version row and logs it as text.
        mSettingVersion.setmIsTure(BuildConfig.ENVIRONMENT);
        LogUtils.d(BuildConfig.ENVIRONMENT + "");
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.idManager:
                // Only the account entry also records an analytics event and plays the slide
                // transition; the others start with the default animation.
                Intent intentAccount = new Intent(this, MyAccountActivity.class);
                this.startActivity(intentAccount);
                MobclickAgent.onEvent(this, UmengKey.ACCOUNT_MANAGEMENT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.setting_currency:
                startActivity(new Intent().setClass(this, SettingCurrencyActivity.class));
                break;
            case R.id.setting_news_notify:
                startActivity(new Intent().setClass(this, SettingNewsNotifyActivity.class));
                break;
            case R.id.setting_private:
                startActivity(new Intent().setClass(this, SettingPrivateActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent().setClass(this, SettingAboutActivity.class));
                break;
            case R.id.setting_version:
                // Hands off to SystemUtil.startAppDetailSettingActivity instead of starting an
                // activity in this package.
                SystemUtil.startAppDetailSettingActivity(this);
                break;
            case R.id.setting_wechat:
                SettingBindWechatActivity.open(this);
                break;

            default:
                break;
        }
    }

}
