/*
 * The same four kinds of callback as WeiboAuthListener, except that errors arrive as DialogError
 * rather than WeiboDialogError.
 */
package com.weibo.net.scope;

import android.os.Bundle;

public interface WeiboDialogListener {

    public abstract void onComplete(Bundle bundle);

    public abstract void onError(DialogError dialogerror);

    public abstract void onWeiboException(WeiboException weiboexception);

    public abstract void onCancel();
}
