package com.meltavex.mobile.rmsdk.core.base;

/**
 * The application's credentials for the API: its id, key and the secret requests are signed with.
 */
public class AppInfo {

    private final String mAppId;
    private final String mApiKey;
    private final String mAppSecret;

    public AppInfo(String appId, String apiKey, String appSecret) {
        mAppId = appId;
        mApiKey = apiKey;
        mAppSecret = appSecret;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }
}
