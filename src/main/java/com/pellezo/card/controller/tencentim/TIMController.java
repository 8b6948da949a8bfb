package com.pellezo.card.controller.tencentim;

import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.SystemUtil;

/**
 * 即时通信（TIM）的登录与退出。
 * 登录用当前用户 id 和服务器在 socket 注册应答里给的签名（SocketController 按用户 id 存在
 * PreferenceWrapper 的 "tim_sign" 下）。收到的消息由 SocketController 注册的监听处理。
 */
public class TIMController {

    /**
     * 单点登录被挤下线（LogoutController.singleLogout）后为 true：此后不再自动登录，
     * 直到登录页重新出现（LoginActivity.onResume 清除）。
     */
    public static boolean TIM_FORCE_OFFLINE = false;

    /**
     * 用保存的签名登录；没有用户、没有签名或被挤下线时不登录。结果异步返回。
     */
    public void init() {
        final String userId = UserSharePreferences.getId();
        String sign = PreferenceWrapper.get(userId, "tim_sign", "");
        if (TIM_FORCE_OFFLINE || TextUtils.isEmpty(userId) || TextUtils.isEmpty(sign)) {
            return;
        }
        TIMManager.getInstance().login(userId, sign, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SystemUtil.printlnInfo("TIM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                SystemUtil.printlnInfo("TIM login: " + userId);
                // 长连接已建立的标记，启动页据此在下次启动时重新连接
                UserSharePreferences.setSocketLoad();
            }
        });
    }

    /**
     * 当前用户是否已登录即时通信
     */
    public boolean isLogin() {
        String userId = UserSharePreferences.getId();
        return !TextUtils.isEmpty(userId) && userId.equals(TIMManager.getInstance().getLoginUser());
    }

    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SystemUtil.printlnInfo("TIM logout failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
