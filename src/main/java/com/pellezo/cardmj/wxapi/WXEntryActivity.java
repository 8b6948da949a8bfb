package com.pellezo.cardmj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.event.WeixinCodeEvent;
import com.pellezo.cardmj.weixin.WeixinConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat hands its answers to this screen (the SDK's "<package>.wxapi.WXEntryActivity"). The
 * authorization code of a granted sign-in request goes to SettingBindWechatActivity as a
 * WeixinCodeEvent; the screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(JwApplication.getAppContext(), WeixinConfig.APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			EventBus.getDefault().post(new WeixinCodeEvent(((SendAuth.Resp) resp).code));
		}
	}
}
