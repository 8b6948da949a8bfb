package com.pellezo.card;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.settings.VerifyBindPhoneActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.http.PellezoCardApi;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static org.junit.Assert.assertEquals;

/** A Weibo sign-in (OauthActivity4Scope) is a third-party account on the account screen (MyAccountActivity). */
public class WeiboAccountTest extends CardsTestCase {

    /** Binding a number to the Weibo account goes on to the number's password, with which it then logs in. */
    @Test
    public void weiboAccountBindsANumberWithItsPassword() throws Exception {
        // Weibo's answer to the sign-in screen (the Weibo SDK's stand-in answers cancelled)
        Map<String, String> weibo = new HashMap<String, String>();
        weibo.put("uid", "5550001");
        weibo.put("accessToken", "weibo-token");
        weibo.put("name", "Weibo Bob");
        Robolectric.buildActivity(OauthActivity4Scope.class).get().onComplete(SHARE_MEDIA.SINA,
                UMShareAPI.ACTION_GET_PROFILE, weibo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(PreferenceWrapper.get("login", "0"));
            }
        });
        // MessageService reads the account's details and opens the main screen
        runServices();
        assertEquals(NavigatTabActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tap(account, R.id.layout_bind_mobile);
        VerifyBindPhoneActivity bind = Robolectric.buildActivity(VerifyBindPhoneActivity.class, nextStarted(account))
                .setup().get();
        type(bind, R.id.fragment_verify_user_name, "13300000007");
        tap(bind, R.id.include_get_verification_code_button);
        type(bind, R.id.fragment_verify_verify_code, waitForNewCode("86+13300000007", null));
        tap(bind, R.id.fragment_verify_commit);
        final SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, nextStarted(bind))
                .setup().get();
        type(password, R.id.set_password, "secret7");
        type(password, R.id.set_password_again, "secret7");
        tap(password, R.id.setPWButton);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.isFinishing();
            }
        });
        assertEquals("0", PellezoCardApi.login("13300000007", "secret7").getStatus());
    }
}
