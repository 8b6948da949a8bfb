package com.meltavex.mobile.rmsdk.core.base;

/**
 * The logged-in user of the API, known by the access token it was given.
 */
public class UserInfo {

    private final String mAccessToken;

    public UserInfo(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
