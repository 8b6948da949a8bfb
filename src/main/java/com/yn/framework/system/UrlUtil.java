/*
 * Builds request URLs: one method joins a host chosen by index with a task's path, and the other
 * appends the stored token and app version to a URL.
 */
package com.yn.framework.system;

import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.http.HttpExecute;

public class UrlUtil {

    public static String getUrl(HttpExecute.NetworkTask task) {
        return BuildConfig.getHost(task.hostIndex) + task.url;
    }

    public static String getRedirectUrl(String url) {
        String token = UserSharePreferences.getToken();
        // A URL that already has "token=" is returned unchanged; otherwise "a/b?x=1" becomes
        // "a/b?x=1&token=T&version=V", and "a/b" gets "?token=...".
        if (!url.contains("token=")) {
            if (url.contains("?")) {
                url = url + "&token=" + token + "&version=" + BuildConfig.VERSION_NAME;
            } else {
                url = url + "?token=" + token + "&version=" + BuildConfig.VERSION_NAME;
            }
        }

        return url;
    }
}
