package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.activity.login.CodeLoginActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.settings.SetAndChangePasswordActivity;
import com.pellezo.card.fragment.ChangePasswordFragment;
import com.pellezo.card.http.PellezoCardApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.signUpByEmail;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static com.pellezo.card.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Passwords: forgotten (GetPasswordActivity, GetBackPasswordActivity), changed (SetAndChangePasswordActivity). */
public class PasswordTest extends ServerTestCase {

    @Before
    public void newTaps() {
        forgetLastTap();
    }

    private static String opened(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The login screen's "forgot password" with the number typed there. */
    private static GetPasswordActivity forgotPassword(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameET, mobile);
        tap(login, R.id.activity_login_password_forget);
        return Robolectric.buildActivity(GetPasswordActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Has the code sent and enters it (or a wrong one); returns the new-password screen, if it opens. */
    private static GetBackPasswordActivity enterCode(GetPasswordActivity getPassword, String mobile, boolean wrong) {
        String before = server.getLastCode("86+" + mobile);
        tap(getPassword, R.id.include_get_verification_code_button);
        String code = waitForNewCode("86+" + mobile, before);
        type(getPassword, R.id.fragment_verify_verify_code, !wrong ? code : code.equals("0000") ? "1111" : "0000");
        tap(getPassword, R.id.fragment_verify_commit);
        if (wrong) {
            waitForToast(getPassword, R.string.codemust_is_not_correct);
            assertNull(opened(getPassword));
            return null;
        }
        return Robolectric.buildActivity(GetBackPasswordActivity.class, nextStarted(getPassword)).setup().get();
    }

    private static void typeNewPassword(GetBackPasswordActivity reset, String password, String again) {
        type(reset, R.id.getback_password, password);
        type(reset, R.id.getback_password2, again);
        tap(reset, R.id.getbackpassword_finishButton);
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        signUp("13400000001", "secret1");
        GetBackPasswordActivity reset = enterCode(forgotPassword("13400000001"), "13400000001", false);
        typeNewPassword(reset, "newpass1", "newpass1");
        waitForToast(reset, R.string.resetpasswordsuccess);
        assertEquals("4", PellezoCardApi.login("13400000001", "secret1").getStatus());
        forgetLastTap();
        assertEquals(NavigatTabActivity.class.getName(), logIn("13400000001", "newpass1").getComponent().getClassName());
    }

    /** Correcting the number after the code was typed keeps the commit button usable. */
    @Test
    public void editedNumberKeepsCommit() {
        GetPasswordActivity getPassword = forgotPassword("13400000008");
        type(getPassword, R.id.fragment_verify_verify_code, "1234");
        type(getPassword, R.id.fragment_verify_user_name, "13400000009");
        assertTrue(getPassword.findViewById(R.id.fragment_verify_commit).isEnabled());
    }

    @Test
    public void wrongCodeDoesNotOpenTheReset() throws Exception {
        signUp("13400000002", "secret2");
        enterCode(forgotPassword("13400000002"), "13400000002", true);
    }

    @Test
    public void unknownNumberGetsNoCode() {
        GetPasswordActivity getPassword = forgotPassword("13400000099");
        tap(getPassword, R.id.include_get_verification_code_button);
        waitForToast(getPassword, R.string.nomobileaccount);
        assertNull(server.getLastCode("13400000099"));
        // back, with no field tapped
        tap(getPassword, R.id.fragment_verify_back);
        assertTrue(getPassword.isFinishing());
    }

    @Test
    public void unequalNewPasswordsAreNotSent() throws Exception {
        signUp("13400000003", "secret3");
        GetBackPasswordActivity reset = enterCode(forgotPassword("13400000003"), "13400000003", false);
        typeNewPassword(reset, "newpass3", "newpass4");
        waitForToast(reset, R.string.passwordandconfirmnotsame_toast);
        assertFalse(reset.isFinishing());
        assertEquals("0", PellezoCardApi.login("13400000003", "secret3").getStatus());
    }

    /** Opens the change-password screen from the account screen of a logged-in user. */
    private static SetAndChangePasswordActivity changeScreen(String mobile, String password) throws Exception {
        signUp(mobile, password);
        logIn(mobile, password);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tap(account, R.id.layout_password_set);
        Intent change = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(SetAndChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        return Robolectric.buildActivity(SetAndChangePasswordActivity.class, change).setup().get();
    }

    private static void typeChange(SetAndChangePasswordActivity change, String old, String password) {
        type(change, R.id.fragment_change_password_old_password, old);
        type(change, R.id.fragment_change_password_new_password, password);
        type(change, R.id.fragment_change_password_confirm_password, password);
        tap(change, R.id.fragment_change_password_commit);
    }

    @Test
    public void passwordIsChanged() throws Exception {
        SetAndChangePasswordActivity change = changeScreen("13400000004", "secret4");
        typeChange(change, "secret4", "changed4");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null;
            }
        });
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals(true, change.isFinishing());
        assertEquals("4", PellezoCardApi.login("13400000004", "secret4").getStatus());
        assertEquals("0", PellezoCardApi.login("13400000004", "changed4").getStatus());
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        SetAndChangePasswordActivity change = changeScreen("13400000005", "secret5");
        typeChange(change, "notmine5", "changed5");
        waitForToast("Wrong password");
        assertEquals("0", PellezoCardApi.login("13400000005", "secret5").getStatus());
    }

    /** The change-password fragment, shown on a logged-in screen, changes the password as well. */
    @Test
    public void passwordIsChangedFromTheFragment() throws Exception {
        SetAndChangePasswordActivity screen = changeScreen("13400000011", "secret11");
        ChangePasswordFragment change = new ChangePasswordFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, change).commitNow();
        View page = change.getView();
        ((TextView) page.findViewById(R.id.fragment_change_password_old_password)).setText("secret11");
        ((TextView) page.findViewById(R.id.fragment_change_password_new_password)).setText("changed11");
        ((TextView) page.findViewById(R.id.fragment_change_password_confirm_password)).setText("changed11");
        forgetLastTap();
        change.onClick(page.findViewById(R.id.fragment_change_password_commit));
        waitForToast("成功");
        assertEquals("0", PellezoCardApi.login("13400000011", "changed11").getStatus());
    }

    /** Logs in by a code sent to the phone number, as an account without password does. */
    private static CodeLoginActivity codeLogIn(String phone) {
        CodeLoginActivity codeLogin = Robolectric.buildActivity(CodeLoginActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        tap(codeLogin, R.id.time);
        type(codeLogin, R.id.verify_code, waitForNewCode(phone, null));
        tap(codeLogin, R.id.login);
        nextStarted(codeLogin);
        return codeLogin;
    }

    /** An account made by code login has no password: the account screen offers to set one by code. */
    @Test
    public void codeLoginAccountSetsAPassword() throws Exception {
        codeLogIn("13400000006");

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals(account.getString(R.string.passwordset),
                ((TextView) account.findViewById(R.id.Bt_password_set)).getText().toString());
        tap(account, R.id.layout_password_set);
        GetPasswordActivity getPassword = Robolectric.buildActivity(GetPasswordActivity.class,
                Shadows.shadowOf(account).getNextStartedActivity()).setup().get();
        assertFalse(getPassword.findViewById(R.id.fragment_verify_user_name).isEnabled());
        GetBackPasswordActivity reset = enterCode(getPassword, "13400000006", false);
        typeNewPassword(reset, "first66", "first66");
        waitForToast(reset, R.string.resetpasswordsuccess);
        assertEquals("0", PellezoCardApi.login("13400000006", "first66").getStatus());
    }

    /** An account without password sets one on the set-password screen (as opened after a binding): no old one asked. */
    @Test
    public void passwordIsSetWithoutOldOne() throws Exception {
        CodeLoginActivity codeLogin = codeLogIn("13400000010");

        SetAndChangePasswordActivity set = Robolectric.buildActivity(SetAndChangePasswordActivity.class,
                new Intent(codeLogin, SetAndChangePasswordActivity.class).putExtra("intent_params_action", 1)).setup().get();
        assertFalse(set.findViewById(R.id.fragment_change_password_old_container).isShown());
        type(set, R.id.fragment_change_password_new_password, "first10");
        type(set, R.id.fragment_change_password_confirm_password, "first10");
        tap(set, R.id.fragment_change_password_commit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null;
            }
        });
        assertEquals("0", PellezoCardApi.login("13400000010", "first10").getStatus());
    }

    /** An e-mail account resets its password by a code sent by mail, from the change-password screen. */
    @Test
    public void emailAccountResetsByMail() throws Exception {
        signUpByEmail("cat@mail.example", "secret7");
        logIn("cat@mail.example", "secret7");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tap(account, R.id.layout_password_set);
        SetAndChangePasswordActivity change = Robolectric.buildActivity(SetAndChangePasswordActivity.class,
                Shadows.shadowOf(account).getNextStartedActivity()).setup().get();
        tap(change, R.id.fragment_change_password_forget);
        GetPasswordByEmailActivity byEmail = Robolectric.buildActivity(GetPasswordByEmailActivity.class,
                Shadows.shadowOf(change).getNextStartedActivity()).setup().get();
        String before = server.getLastCode("cat@mail.example");
        tap(byEmail, R.id.getpasswordBackButton);
        String code = waitForNewCode("cat@mail.example", before);
        GetpasswordCheckActivity check = Robolectric.buildActivity(GetpasswordCheckActivity.class,
                nextStarted(byEmail)).setup().get();
        type(check, R.id.yanzheng_ET, code);
        tap(check, R.id.registerfinishButton);
        GetBackPasswordActivity reset = Robolectric.buildActivity(GetBackPasswordActivity.class,
                nextStarted(check)).setup().get();
        typeNewPassword(reset, "newmail7", "newmail7");
        waitForToast(reset, R.string.resetpasswordsuccess);
        assertEquals("0", PellezoCardApi.login("cat@mail.example", "newmail7").getStatus());
    }
}
