/*
 * Keeps a network-error bar in the activity in step with connectivity. initNetwork binds the view
 * and registers this object as the listener on the shared receiver. onResume rechecks availability
 * after a delay, and the receiver's callbacks show or hide the bar. Tapping the bar opens a local
 * error page. Until initNetwork runs, every update is a no-op, because each path checks
 * mNetworkView or the receiver for null.
 */
package com.pellezo.card.controller.home;

import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.activity.web.WebActivity;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.NetworkConnectChangedReceiver;
import com.yn.framework.system.SystemUtil;

public class NetworkController implements View.OnClickListener, NetworkConnectChangedReceiver.OnNetworkListener {
    
    private NetworkConnectChangedReceiver mNetworkConnectChangeReceiver;
    private View mNetworkView;
    
    private YNCommonActivity mActivity;
    
    public NetworkController(YNCommonActivity activity) {
        mActivity = activity;
    }
    
    public void initNetwork() {
        mNetworkView = mActivity.findViewById(R.id.network_net);
        mNetworkView.setOnClickListener(this);
        mNetworkConnectChangeReceiver = NetworkConnectChangedReceiver.instance(mActivity);
        mNetworkConnectChangeReceiver.setOnNetworkListener(this);
    }
    
    /**
     * Availability is read 500 ms after resume on the main handler, not at once. The bar is hidden
     * when the network is available and shown otherwise.
     */
    public void onResume(){
        mActivity.getMainHandler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(mNetworkView != null && SystemUtil.isNetworkAvailable()){
                    mNetworkView.setVisibility(View.GONE);
                } else if(mNetworkView!=null){
                    mNetworkView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }
    
    
    /**
     * Unregisters only if initNetwork has already obtained the receiver; before that this does
     * nothing.
     */
    public void onDestroy(){
        if(mNetworkConnectChangeReceiver != null){
            mActivity.unregisterReceiver(mNetworkConnectChangeReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.network_net:
            WebActivity.openFile(mActivity, "network_error.html");
            break;

        default:
            break;
        }
    }

    /**
     * Status 0 shows the bar, 1 or 2 hide it, and any other value leaves it as it is. Updates are
     * skipped while the activity is not on top, and the next onResume corrects the bar.
     */
    @Override
    public void onNetwork(int statue) {
        if (mNetworkView != null && mActivity.isTopActivity()) {
            if (statue == 0) {// 断网
                mNetworkView.setVisibility(View.VISIBLE);
            } else if (statue == 2 || statue == 1) {
                mNetworkView.setVisibility(View.GONE);
            }
        }
    }
}
