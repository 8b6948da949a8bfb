package com.pellezo.card.app;

import android.content.SharedPreferences;

/**
 * 设置中的登录方式 "loginMode" 改变时，同步 JwApplication 的登录状态
 */
public class LoginModeChangedListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("loginMode".equals(key) && JwApplication.mJwApplication != null) {
            JwApplication.mJwApplication.setmLoginState(
                    JwApplication.parseLoginMode(sharedPreferences.getString(key, "0")));
        }
    }
}
