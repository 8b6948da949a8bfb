/*
 * Stand-in for the Weibo sign-in SDK (not served): an OAuth token, read from the JSON of a token answer
 * ("access_token", "expires_in" in seconds from now).
 */
package com.weibo.net.scope;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    private String mToken = "";
    private long mExpiresTime;

    public Token() {
    }

    public Token(String json) {
        try {
            JSONObject object = new JSONObject(json);
            mToken = object.optString("access_token");
            long expiresIn = object.optLong("expires_in");
            mExpiresTime = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0;
        } catch (JSONException e) {
            mToken = "";
        }
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
