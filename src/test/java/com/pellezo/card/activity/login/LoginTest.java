package com.pellezo.card.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pellezo.card.GetPasswordActivity;
import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.UserLoginRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.press;
import static com.pellezo.card.AccountSteps.signInByWeibo;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForDialog;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static com.pellezo.card.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login by password and by text-message code (LoginActivity, CodeLoginActivity, LoginController). */
public class LoginTest extends ServerTestCase {
    private static final String MOBILE = "13700000001";
    private static final String PASSWORD = "secret1";
    private static boolean sSignedUp;

    @Before
    public void signUpOnce() throws Exception {
        if (!sSignedUp) {
            signUp(MOBILE, PASSWORD);
            sSignedUp = true;
        }
        forgetLastTap();
    }

    private static LoginActivity typeLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameET, name);
        type(login, R.id.passwordET, password);
        tap(login, R.id.loginButton);
        return login;
    }

    @Test
    public void passwordLoginOpensTheMainScreen() {
        Intent next = logIn(MOBILE, PASSWORD);
        assertEquals(NavigatTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceWrapper.get("login", "0"));
        assertEquals(MOBILE, PreferenceWrapper.get("username", ""));
        assertFalse(PreferenceWrapper.get("token", "").isEmpty());
        assertEquals(PreferenceWrapper.get("userID", ""), UserLoginRepository.get().getUserId());
        assertEquals(UserLoginRepository.LOGIN_TYPE_PHONE, UserLoginRepository.get().getLoginType());
    }

    @Test
    public void wrongPasswordStaysLoggedOut() {
        LoginActivity login = typeLogin(MOBILE, "wrong99");
        waitForToast("Wrong password");
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("0", PreferenceWrapper.get("login", "0"));
    }

    @Test
    public void emptyOrMalformedNameIsNotSent() {
        LoginActivity login = typeLogin(MOBILE, "");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        waitForToast(login, R.string.usernameandpasswordnotnull);
        type(login, R.id.usernameET, "someone");
        type(login, R.id.passwordET, PASSWORD);
        tap(login, R.id.loginButton);
        waitForToast(login, R.string.invaliduser);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** A number without an account logs in by code and gets one; it has no password yet. */
    @Test
    public void codeLoginOfANewNumberMakesTheAccount() {
        final CodeLoginActivity codeLogin = sendLoginCode("13700000002");
        type(codeLogin, R.id.verify_code, server.getLastCode("13700000002"));
        tap(codeLogin, R.id.login);
        Intent next = nextStarted(codeLogin);
        assertEquals(NavigatTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700000002", PreferenceWrapper.get("username", ""));
        assertEquals("1", PreferenceWrapper.get("login", "0"));

        // without a password, a password login offers to set one
        forgetLastTap();
        LoginActivity login = typeLogin("13700000002", "anything1");
        AlertDialog box = waitForDialog("This account has no password yet. Set one first.");
        press(box, AlertDialog.BUTTON_POSITIVE);
        Intent set = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(GetPasswordActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(1, set.getIntExtra("1", -1));
    }

    @Test
    public void wrongCodeClearsTheCodeField() {
        CodeLoginActivity codeLogin = sendLoginCode(MOBILE);
        String code = server.getLastCode(MOBILE);
        type(codeLogin, R.id.verify_code, code.equals("0000") ? "1111" : "0000");
        tap(codeLogin, R.id.login);
        final TextView field = (TextView) codeLogin.findViewById(R.id.verify_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.length() == 0;
            }
        });
        assertNull(Shadows.shadowOf(codeLogin).getNextStartedActivity());
        assertEquals("0", PreferenceWrapper.get("login", "0"));
    }

    /** Opens the code login from the login screen with the number typed there and has the code sent. */
    private static CodeLoginActivity sendLoginCode(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameET, mobile);
        tap(login, R.id.code_first);
        Intent open = Shadows.shadowOf(login).getNextStartedActivity();
        CodeLoginActivity codeLogin = Robolectric.buildActivity(CodeLoginActivity.class, open).setup().get();
        assertEquals(mobile, ((TextView) codeLogin.findViewById(R.id.edit)).getText().toString());
        String before = server.getLastCode(mobile);
        tap(codeLogin, R.id.time);
        waitForNewCode(mobile, before);
        return codeLogin;
    }

    /** Weibo sign-in (the login screens offer it when Weibo is on the phone) answers cancelled here. */
    @Test
    public void cancelledWeiboSignInLeavesLoggedOut() {
        com.pellezo.card.OauthActivity4Scope weibo =
                Robolectric.buildActivity(com.pellezo.card.OauthActivity4Scope.class).setup().get();
        waitForToast(weibo, R.string.oauth_weibo_cancelled);
        assertTrue(weibo.isFinishing());
        assertEquals("0", PreferenceWrapper.get("login", "0"));
    }

    /** A Weibo user's token (for posting to Weibo) is kept under that user, also when another signed in before. */
    @Test
    public void weiboTokenIsKeptForTheUserSigningIn() {
        String first = signInByWeibo("weibo-1", "token-1");
        String second = signInByWeibo("weibo-2", "token-2");
        assertNotEquals(first, second);
        assertEquals("token-1", PreferenceWrapper.get(first, "sina_token", ""));
        assertEquals("token-2", PreferenceWrapper.get(second, "sina_token", ""));
    }
}
