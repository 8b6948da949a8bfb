package com.pellezo.card.controller.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketController {

	private YNCommonActivity mActivity;
	private TimeUtil        mTimeUtil = new TimeUtil();
	private HashSet<String> mHistoryData = new HashSet<>();
	private TIMMessageListener mMessageListener;
	/**
	 * Bound to the main looper, so callbacks posted here run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				final Object[] os = (Object[]) msg.obj;
				// obj is the pair built in dealMessage: the model first, then the callback.
				if (os[0] instanceof SocketModel && os[1] instanceof OnSocketMessageBackCallMessage) {
					((OnSocketMessageBackCallMessage)os[1]).onMessage((SocketModel) os[0]);
				}
				break;

			default:
				break;
			}
		}
	};

	public SocketController(YNCommonActivity mActivity) {
		this();
		this.mActivity = mActivity;
	}
	public SocketController() {
	}
	public void startSocket() {
		// register is true only when there is no user id. Otherwise it sends a registration
		// request, and login then happens in onRegisterSocketSuccess.
		if (register()) {
			TIMController tIMController = new TIMController();
			if (!tIMController.isLogin()) {
				new TIMController().init();
				// Each receiveMsg call replaces this controller's listener, and it is paired with init.
				receiveMsg();
			}
		}
	}

	public void logout() {
		// 清除 socket 状态
		UserSharePreferences.clearSocket();
		if (mMessageListener != null) {
			TIMManager.getInstance().removeMessageListener(mMessageListener);
			mMessageListener = null;
		}

		try {
			TIMManager.getInstance().logout(new TIMCallBack() {
				// 接口调用失败时的回调通知
				@Override
				public void onError(int i, String s) {}
				// 接口调用成功时的回调通知
				@Override
				public void onSuccess() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 注册消息监听，处理收到的文本消息
	 */
	private void receiveMsg() {
		SystemUtil.printlnInfo("注册获取消息");
		if (mMessageListener != null) {
			TIMManager.getInstance().removeMessageListener(mMessageListener);
		}
		mMessageListener = new TIMMessageListener() {//消息监听器
			@Override
			public boolean onNewMessages(List<TIMMessage> msgs) {//收到新消息
				for (int j = 0; j < msgs.size(); j++) {
					TIMMessage timMessage = msgs.get(j);
					for (int i = 0; i < timMessage.getElementCount(); i++) {
						TIMElem elem = timMessage.getElement(i);
						TIMElemType type = elem.getType();
						SystemUtil.printlnInfo("TENCENTIM elem type: " + type.name());
						//消息元素
						if (type == TIMElemType.Text){
							//文本元素
							String msg = ((TIMTextElem)elem).getText();

							SystemUtil.printlnInfo("通信："+msg);
							// 对消息体进行处理
							SocketInfoManager manager = new SocketInfoManager();
							SocketModel bean = manager.toModel(msg);
							dealMessage(bean);
						} 

					}
				}


				// Returning false leaves the messages for other listeners as well.
				return false;
			}

			private void dealMessage(SocketModel bean) {
				//防止多次发送
				if (mTimeUtil.checkoutTime(500)) {
					for (String string : mHistoryData) {
						if (bean.getBody().equals(string)) {
							return;
						}
					}
					mHistoryData.add(bean.getBody());
				} else {
					mHistoryData.clear();
					mHistoryData.add(bean.getBody());
				}
				SocketInfoManager manager = new SocketInfoManager();
				boolean isJump = manager.startJson(bean);
				// The callback is only posted when startJson returns true and a callback is set.
				if (isJump && mOnSocketMessageBackCallMessage != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = new Object[]{bean,mOnSocketMessageBackCallMessage};
					mHandler.sendMessage(message);
				}
			}

		};
		TIMManager.getInstance().addMessageListener(mMessageListener);
	}

	public static class OnSocketMessageBackCallMessageImpl implements OnSocketMessageBackCallMessage{

		@Override
		public void onMessage(SocketModel message) {
		}
		
	}
	public interface OnSocketMessageBackCallMessage {
		public void onMessage(SocketModel message);
	}
	private OnSocketMessageBackCallMessage mOnSocketMessageBackCallMessage;
	public void setOnSocketMessageBackCallMessage(OnSocketMessageBackCallMessage onSocketMessageBackCallMessage){
		this.mOnSocketMessageBackCallMessage = onSocketMessageBackCallMessage;
	}

	public boolean register() {
		if (!StringUtil.isEmpty(UserSharePreferences.getId())) {
			new YNController(SocketController.this, mActivity)
			.sendMessage(R.array.jw_socket_register, new String[0]);
			// False here keeps startSocket from logging in before the registration reply.
			return false;
		}
		return true;
	}
	public void onRegisterSocketSuccess(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jo = jsonObject.getJSONObject("judgeRegister");
			String sign = jo.getString("sign");
			TIMController tIMController = new TIMController();
			// Logs in again when the stored sign differs from the new one or there is no login.
			// The sign is stored per user id, before init, which logs in with the stored sign.
			boolean signChanged = !TextUtils.equals(PreferenceWrapper.get(UserSharePreferences.getId(), "tim_sign", ""), sign);
			PreferenceWrapper.put(UserSharePreferences.getId(), "tim_sign", sign);
			PreferenceWrapper.commit();
			if (signChanged || !tIMController.isLogin()) {
				new TIMController().init();
				receiveMsg();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void onRegisterSocketFail(String response) {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		} 
		// Retries every second with no limit. It stops only once register finds no user id and
		// sends nothing.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				register();
			}
		}, 1000);
	}
}
