/*
 * Completes a successful login. It rebuilds the stored login entity and writes the user's id,
 * country code, name, token and login flags to preferences. Then it hides the keyboard, resets the
 * app's message count, opens the main tab activity, posts a login event, logs an analytics event,
 * shows a success toast and finishes the current activity. Every step after the keyboard sits in a
 * finally block, so those steps run even if hiding the keyboard throws.
 */
package com.pellezo.card.controller.login;

import android.view.inputmethod.InputMethodManager;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.event.AccountEvent;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends YNController {


    public LoginController(YNCommonActivity context) {
        super(context);
    }


    public void saveUserInfo(String userID, String countryCode, String userName, String token, String password, String entity) {


        //初始化UserLoginEntity
        initNewLoginEntity(entity, userName, password);


        // "5" is also the default, so this branch also runs when no loginMode has been stored yet.
        // The old userID must be read here, before it is overwritten below.
        if (PreferenceWrapper.get("loginMode", "5").equals("5")) { //判断如果用户是从线下捡名片而登录过来
            Tool.saveLoginIdMap(PreferenceWrapper.get("userID", ""), userID);//如果用户捡过名片，保存用户捡过名片时自动创建的id与现在登录得到的userId
            NavigatTabActivity.close();

        }
        // The first commit saves only loginMode, countryCode and userID. Username, the login flags
        // and the token are saved by the later commit in the finally block. countryCode is written
        // twice with the same value.
        PreferenceWrapper.put("loginMode", "1");
        PreferenceWrapper.put("countryCode", countryCode);
        PreferenceWrapper.put("userID", userID);
        PreferenceWrapper.commit();
        PreferenceWrapper.put("username", userName);
        PreferenceWrapper.put("login", "1");
        PreferenceWrapper.put("register_forthird_setPassword", "1");
        PreferenceWrapper.put("countryCode", countryCode);

        //隐藏键盘
        try {
            // getCurrentFocus() can return null when no view has focus, and that throws here. The
            // catch only prints the error, and the finally block still completes the login.
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PreferenceWrapper.put("token", token);
            PreferenceWrapper.commit();
            JwApplication jwApp = (JwApplication) mActivity.getApplicationContext();
            // Resets the application's message count to 0 for the newly logged-in account.
            jwApp.setJwMsgCount(0);//是否需要重新设置MsgCount
            NavigatTabActivity.startActivityAndClosePre(mActivity.getApplicationContext(), null);

            EventBus.getDefault().post(new AccountEvent.LoginEvent());

            //友盟统计
            MobclickAgent.onEvent(mActivity, UmengKey.LOGIN_SUCCESS);


            ToastUtil.showImageToast(mActivity, true, mActivity.getString(R.string.login_success));

            // The current activity is finished only after NavigatTabActivity has been started and
            // the event, analytics call and toast have been issued.
            mActivity.finish();
        }

    }


    private void initNewLoginEntity(String loginEntity, String userName, String password) {
        // The repository is cleared before the new entity is stored. The password is added to the
        // parsed JSON before putWithReplace, and the result is cast to IPhoneUserEntity so the
        // username can be set. If the JSON does not parse, the error is only printed, the
        // repository stays empty, and saveUserInfo goes on with the rest of the login.
        try {
            UserLoginRepository.clean();
            ((IPhoneUserEntity) UserLoginRepository.putWithReplace(new JSONObject(loginEntity).put("password", password))).setUsername(userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
