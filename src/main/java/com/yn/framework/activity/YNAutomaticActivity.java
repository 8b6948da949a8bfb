package com.yn.framework.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.yn.framework.review.OnHttpListener;
import com.yn.framework.review.YNLinearLayout;
import com.yn.framework.review.YNListView;
import com.yn.framework.service.YNService;

/**
 * Screen that loads by itself: once created, each view listed by getHttpId sends its request (the
 * request array the layout gives it, with the values of the same place in getHttpValue) under a
 * progress dialog. A failure covers the layout with a retry text (isShowLoadFail), an empty
 * YNListView answer with a "nothing here" text (isShowLoadDataNullView). With isStartServer the
 * screen also starts and binds the service of getServerIntent and gets it in onServerBindSuccess.
 */
public class YNAutomaticActivity extends YNCommonActivity implements OnHttpListener,
        YNCommonActivity.OnErrorReLoadListener {

    private boolean mIsWindowInit;
    private int mHttpWaiting;
    private ServiceConnection mServiceConnection;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isStartServer()) {
            startServer();
        }
        startHttp();
    }

    /**
     * Ids of the request views to load when the screen opens; null for none.
     */
    protected int[] getHttpId() {
        return null;
    }

    /**
     * Request values of each view of getHttpId, by place; null for none.
     */
    protected String[][] getHttpValue() {
        return null;
    }

    protected boolean isShowLoadFail() {
        return true;
    }

    protected boolean isShowLoadDataNullView() {
        return true;
    }

    private void startHttp() {
        int[] ids = getHttpId();
        if (ids == null || ids.length == 0) {
            return;
        }
        String[][] values = getHttpValue();
        setOnErrorReLoadListener(this);
        closeLoadDataNullView();
        showProgressDialog();
        mHttpWaiting = ids.length;
        for (int i = 0; i < ids.length; i++) {
            View view = findViewById(ids[i]);
            String[] value = values != null && i < values.length ? values[i] : null;
            if (view instanceof YNListView) {
                ((YNListView) view).startHttp(value);
            } else if (view instanceof YNLinearLayout) {
                ((YNLinearLayout) view).startHttp(value);
            }
        }
    }

    /**
     * Loads the getHttpId views again after a failure.
     */
    @Override
    public void onErrorReLoad() {
        startHttp();
    }

    private boolean isHttpView(View view) {
        int[] ids = getHttpId();
        if (view != null && ids != null) {
            for (int id : ids) {
                if (view.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onHttpViewBack() {
        if (--mHttpWaiting <= 0) {
            closeProgressDialog();
        }
    }

    /**
     * Answer of any request this screen owns; view is the view that sent it, or null.
     */
    @Override
    public void onHttpSuccess(Object data, View view) {
        if (isHttpView(view)) {
            onHttpViewBack();
            if (view instanceof YNListView && ((YNListView) view).getSize() == 0 && isShowLoadDataNullView()) {
                showLoadDataNullView();
            }
        }
    }

    @Override
    public void onHttpFail(Object data, View view) {
        if (isHttpView(view)) {
            onHttpViewBack();
            if (isShowLoadFail()) {
                showLoadFailDialog();
            }
        }
    }

    @Override
    public void onHttpSuccess(Object data) {
    }

    @Override
    public void onHttpFail(Object data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mIsWindowInit) {
            mIsWindowInit = true;
            onWindowInitComplete();
        }
    }

    /**
     * Called once, when the window first gets focus, i.e. the screen is laid out and shown.
     */
    protected void onWindowInitComplete() {
    }

    protected boolean isStartServer() {
        return false;
    }

    protected Intent getServerIntent() {
        return null;
    }

    protected void onServerBindSuccess(YNService service) {
    }

    private void startServer() {
        Intent intent = getServerIntent();
        startService(intent);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof YNService.YNBinder) {
                    onServerBindSuccess(((YNService.YNBinder) binder).getService());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }
}
