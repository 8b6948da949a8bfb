/*
 * Makes each subclass start and bind to a MessageService and keep a reference to it once binding
 * succeeds. The activity registers itself as the service's network-operation listener on bind and
 * again on every resume after that. On destroy it asks the service to clear it.
 */
package com.pellezo.card.activity.base;

import android.content.Intent;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.interfaces.OnNetworkOperationListener;
import com.pellezo.card.service.MessageService;
import com.yn.framework.service.YNService;

/**
 * 描述：MessageServiceActivity（处理消息服务连接的Activity）
 */
public abstract class BaseMessageServiceActivity extends BaseActivity implements OnNetworkOperationListener {

    protected MessageService mMessageService;

    @Override
    protected boolean isStartServer(){
        return true;
    }

    @Override
    protected Intent getServerIntent() {
        return new Intent(BaseMessageServiceActivity.this, MessageService.class);
    }

    @Override
    protected void onServerBindSuccess(YNService service) {
        super.onServerBindSuccess(service);
        mMessageService = ((MessageService) service);
        mMessageService.addOnNetworkOperationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first bind completes the reference is still null, so nothing is registered
        // here; onServerBindSuccess registers instead.
        if (mMessageService != null) {
            mMessageService.addOnNetworkOperationListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeMessageService();
    }

    /**
     * Does nothing if binding never succeeded.
     */
    protected void removeMessageService () {
        if (mMessageService != null) {
            mMessageService.clear(this);
        }
    }

}
