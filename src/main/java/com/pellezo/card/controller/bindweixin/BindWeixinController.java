/*
 * Sends three requests through the framework's YNController, each named by a string-array
 * resource, with the caller's key strings as parameters. Each call creates a new YNController on
 * the stored activity and replaces the previous one.
 */
package com.pellezo.card.controller.bindweixin;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

public class BindWeixinController {

    private YNCommonActivity mContext;
    private YNController mYnController;

    public BindWeixinController(YNCommonActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * 查询应用是否绑定
     */
    public void isAppBind(String... key) {
        mYnController = new YNController(mContext);
        mYnController.sendMessage(R.array.jw_is_app_bind, key);
    }

    /**
     * 应用绑定
     */
    public void bindAPP(String... key) {
        mYnController = new YNController(mContext);
        mYnController.sendMessage(R.array.jw_bind_app, key);
    }

    /**
     * 应用解除绑定
     */
    public void unBindAPP(String... key) {
        mYnController = new YNController(mContext);
        mYnController.sendMessage(R.array.jw_unbind_app, key);
    }


}
