/*
 * Shows whether the user's account is bound to WeChat and lets the user bind or unbind it. On
 * start the background step asks the server for the status, and onGetBindStatusSuccess switches
 * between the bind and success layouts. Binding sends a WeChat auth request; the code comes back
 * as an EventBus event, is kept in fields and is sent to the server on the next resume. Unbinding
 * goes through a confirmation box and, once it succeeds, shows the bind layout again.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.bindweixin.BindWeixinController;
import com.pellezo.card.event.WeixinCodeEvent;
import com.pellezo.card.tool.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

public class SettingBindWechatActivity extends YNCommonActivity implements View.OnClickListener{

    private TextView mStep1, mStep2;
    private RelativeLayout mBindLayout;
    private RelativeLayout mSuccessLayout;
    private BindWeixinController mController;
    private String mUserId;
    /**
     * Set when an auth code arrives and cleared only by a bind success, so a failed bind is sent
     * again on each later resume.
     */
    private boolean mIsBind = false;
    private String mWeixinCode = "";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The WeChat API is created and registered, and the EventBus subscription made, before
        // super.onCreate; the subscription is released in onDestroy.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
        super.onCreate(saveInstanceState, R.layout.activity_wechat_bind_success,R.string.setting_wechat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsBind){
            // The code stored by onEvent is sent here, on resume, rather than in the event handler
            // itself.
            mController.bindAPP(mUserId,mWeixinCode);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    @Override
    protected void initView() {
        super.initView();
        mStep1 = (TextView) findViewById(R.id.tv_step1);
        mStep2 = (TextView) findViewById(R.id.tv_step2);
        mBindLayout = (RelativeLayout) findViewById(R.id.layout_bind_wechat);
        mSuccessLayout = (RelativeLayout) findViewById(R.id.layout_bind_success);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setTextViewColor(mStep1);
        setTextViewColor(mStep2);
        setOnClickListenerIds(R.id.btn_open_wechat,R.id.btn_unbind, R.id.btn_bind_wechat);
    }

    @Override
    protected void initData() {
        super.initData();
        mController = new BindWeixinController(this);
        mUserId = PreferenceWrapper.get("userID", "0");
    }

    @Override
    protected boolean isDoBackgroundRun() {
        // Returning true makes doBackground run, and it only fires the status request and returns
        // null.
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        mController.isAppBind(mUserId);
        return null;
    }

    public void onGetBindStatusSuccess(String data){
        // Reads the boolean "result" from the reply; true shows the success layout, false the bind
        // layout.
        boolean isBind = new JSON(data).getItemBoolean("result");
        showView(isBind);
        SystemUtil.printlnInfo(data);
    }

    /**
     * A failed status query is only logged, so both layouts keep the visibility the layout file
     * gives them.
     */
    public void onGetBindStatusFail(String data){
        SystemUtil.printlnInfo(data);
    }

    public void onUnbindWeixinSuccess(String data){
        showView(false);
    }

    public void onBindWeixinSuccess(String data){
        // Clearing the flag stops the next resume from sending the same code again.
        mIsBind = false;
        showView(true);
    }

    public void onBindWeixinFail(String data){
        SystemUtil.printlnInfo("onBindWeixinFail----"+data);
    }

    public void onEvent(WeixinCodeEvent weixinCode){
        mIsBind = true;
        mWeixinCode = weixinCode.getCode();
    }

    /**
     * Colours the last six characters with the opaque colour 0xff3366cc; a 20-character text gets
     * the span 14..20, while text shorter than six gives a negative start, which setSpan rejects
     * with an exception.
     */
    private void setTextViewColor(TextView view){
        if (view != null){
            SpannableStringBuilder builder = new SpannableStringBuilder(view.getText().toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff3366cc);
            builder.setSpan(colorSpan, view.getText().toString().length() - 6, view.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(builder);
        }
    }

    /**
     * Exactly one of the two layouts is visible at a time.
     */
    private void showView(boolean isBind){
        mBindLayout.setVisibility(isBind ? View.GONE : View.VISIBLE);
        mSuccessLayout.setVisibility(isBind ? View.VISIBLE : View.GONE);
    }

    private void getWXCode(){
        // The request goes to the WeChat app; the code this screen uses arrives later through
        // onEvent.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    private boolean isWXInstalled(){
        return api.isWXAppInstalled();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_unbind:
                 showRemindBox(new String[]{"以后再说", "继续解除"},
                        "解除绑定后，将无法使用以上微信服务","");
                break;
            case R.id.btn_open_wechat:
                // The app name is copied and the toast shown even without WeChat; only opening
                // WeChat depends on the install check.
                SystemUtil.copy(getString(R.string.jw_app));
                ToastUtil.showMessage(this,"名片王APP已复制，直接粘贴在微信搜索框中");
                if (checkWeixinInstalled()){
                    api.openWXApp();
                }
                break;
            case R.id.btn_bind_wechat:
                MobclickAgent.onEvent(this, "BIND_WECHAT_SERVICE");
                if(checkWeixinInstalled()){
                    getWXCode();
                }
              break;
        }
    }

    private boolean checkWeixinInstalled(){
        if(!isWXInstalled()){
            ToastUtil.showMessage(this,"您未安装微信客户端");
            return false;
        }
        return true;
    }

    @Override
    public void onRemindItemClick(int position, int type)
    {
        // Only position 2 unbinds; any other position leaves the binding unchanged.
        if (position == 2)
        {  //继续解除
            mController.unBindAPP(mUserId);
        }
    }

    public static void open(Context context){
        Intent intent = new Intent(context,SettingBindWechatActivity.class);
        context.startActivity(intent);
    }
}
