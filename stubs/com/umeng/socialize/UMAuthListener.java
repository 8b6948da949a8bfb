/*
 * Stand-in for the Umeng social SDK (not served): the outcome of an authorization request.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {
    void onCancel(SHARE_MEDIA platform, int action);
}
