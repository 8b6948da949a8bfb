/*
 * Stand-in for the Weibo posting SDK (not served): the Weibo service can't be reached from here, so every
 * post answers, on a background thread as a request would, with the IOException of an unreachable service.
 */
package com.weibo.sdk.android.api;

import com.weibo.net.scope.Oauth2AccessToken;

import java.io.IOException;

public class StatusesAPI {
    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        unavailable(listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        unavailable(listener);
    }

    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        unavailable(listener);
    }

    private static void unavailable(final RequestListener listener) {
        new Thread("weibo") {
            @Override
            public void run() {
                listener.onIOException(new IOException("The Weibo service is not available"));
            }
        }.start();
    }
}
