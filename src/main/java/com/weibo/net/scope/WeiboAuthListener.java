/*
 * Four callbacks: completion with a Bundle of values, a WeiboException, a WeiboDialogError, or
 * cancellation.
 */
package com.weibo.net.scope;

import android.os.Bundle;

public interface WeiboAuthListener {

    public void onComplete(Bundle values);

    public void onWeiboException(WeiboException e);

    public void onError(WeiboDialogError e);

    public void onCancel();

}
