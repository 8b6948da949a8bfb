/*
 * Stand-in for the Weibo sign-in SDK (not served): an OAuth 2 access token, valid while it has a token
 * and its expiry time lies ahead.
 */
package com.weibo.net.scope;

public class Oauth2AccessToken extends Token {
    public boolean isSessionValid() {
        return getToken().length() > 0 && getExpiresTime() > System.currentTimeMillis();
    }
}
