package com.pellezo.card;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.activity.settings.SettingActivity;
import com.pellezo.card.activity.settings.SettingBindWechatActivity;
import com.pellezo.card.activity.settings.VerifyBindPhoneActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.cardmj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.press;
import static com.pellezo.card.AccountSteps.signUpByEmail;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static com.pellezo.card.AccountSteps.waitForDialog;
import static com.pellezo.card.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account's names: change of the login number (ModifyAccount*), phone binding, WeChat binding. */
public class AccountBindingTest extends ServerTestCase {

    @Before
    public void newTaps() {
        forgetLastTap();
    }

    @Test
    public void loginNumberIsChanged() throws Exception {
        signUp("13300000001", "secret1");
        logIn("13300000001", "secret1");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tap(account, R.id.Ly_login_userName);
        ModifyAccountActivity modify = open(ModifyAccountActivity.class, nextStarted(account));
        type(modify, R.id.modifymobile_ET, "13300000002");
        tap(modify, R.id.modify_next);
        String code = waitForNewCode("86+13300000002", null);
        ModifyAccountFinishActivity finish = open(ModifyAccountFinishActivity.class, nextStarted(modify));
        type(finish, R.id.modify_ET, code);
        tap(finish, R.id.modifyfinishButton);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13300000002".equals(PreferenceWrapper.get("username", ""));
            }
        });
        // the prompt stays until the user confirms it
        AlertDialog done = waitForDialog(finish.getString(R.string.mobile_update_success));
        assertFalse(finish.isFinishing());
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(finish.isFinishing());
        assertTrue(modify.isFinishing());
        assertEquals("1", PellezoCardApi.login("13300000001", "secret1").getStatus());
        assertEquals("0", PellezoCardApi.login("13300000002", "secret1").getStatus());
    }

    @Test
    public void takenNumberIsNotTakenOver() throws Exception {
        signUp("13300000003", "secret3");
        signUp("13300000004", "secret4");
        logIn("13300000003", "secret3");
        ModifyAccountActivity modify = Robolectric.buildActivity(ModifyAccountActivity.class).setup().get();
        type(modify, R.id.modifymobile_ET, "13300000004");
        tap(modify, R.id.modify_next);
        waitForToast(modify, R.string.already_register_mobile);
        assertEquals("0", PellezoCardApi.login("13300000004", "secret4").getStatus());
    }

    /** An account registered by e-mail binds a mobile number and can then log in with it. */
    @Test
    public void emailAccountBindsAPhone() throws Exception {
        String mail = "bob@mail.example";
        signUpByEmail(mail, "secret5");
        logIn(mail, "secret5");

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        VerifyBindPhoneActivity bind = bindMobile(account, "13300000005");
        waitForToast(bind, R.string.bindingsuccess);
        assertTrue(bind.isFinishing());
        assertTrue(UserLoginRepository.get().hasBindPhone());
        assertEquals("0", PellezoCardApi.login("13300000005", "secret5").getStatus());
    }

    /**
     * The WeChat screen shows the account as not bound (without WeChat on the phone, binding says so).
     * WeChat's answer to the sign-in request, handed to the app's entry screen as WeChat sends it, binds
     * the account on the server, and the screen then shows it bound, also when opened anew.
     */
    @Test
    public void wechatIsBound() throws Exception {
        signUp("13300000006", "secret6");
        logIn("13300000006", "secret6");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.setting_wechat);
        ActivityController<SettingBindWechatActivity> wechat =
                Robolectric.buildActivity(SettingBindWechatActivity.class, nextStarted(settings)).setup();
        settle(); // the screen's status answer is in before the user binds: a later one would undo the binding's
        waitForBound(wechat.get(), false);
        tap(wechat.get(), R.id.btn_bind_wechat);
        waitForToast("您未安装微信客户端");

        // WeChat, in front while the user grants the sign-in, answers through the SDK's message channel
        wechat.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wechat-code-6";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = settings.getPackageName();
        answer.content = "weixin://sendresp";
        answer.launchMode = 1; // a plain startActivity, not through a PendingIntent
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat's mark on its answers
        MMessageActV2.send(settings.getApplicationContext(), answer);
        Intent entry = Shadows.shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get().isFinishing());
        wechat.resume();
        waitForBound(wechat.get(), true);
        waitForBound(Robolectric.buildActivity(SettingBindWechatActivity.class).setup().get(), true);
    }

    private static void waitForBound(final SettingBindWechatActivity wechat, final boolean bound) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wechat.findViewById(R.id.layout_bind_success).getVisibility() == (bound ? View.VISIBLE : View.GONE)
                        && wechat.findViewById(R.id.layout_bind_wechat).getVisibility() == (bound ? View.GONE : View.VISIBLE);
            }
        });
    }
}
