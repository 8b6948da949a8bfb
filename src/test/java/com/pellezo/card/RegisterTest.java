package com.pellezo.card;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import static com.pellezo.card.AccountSteps.forgetLastTap;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static com.pellezo.card.AccountSteps.waitForNewCode;
import static com.pellezo.card.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registration (RegisterActivity, SetPasswordActivity): by mobile number or e-mail, code, password. */
public class RegisterTest extends ServerTestCase {

    /** Opens the register screen and has the code sent to the account typed; returns the screen. */
    private static RegisterActivity askCode(String account) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.fragment_verify_user_name, account);
        tap(register, R.id.include_get_verification_code_button);
        return register;
    }

    /** Types the code, commits, and returns the password screen that opens. */
    private static SetPasswordActivity enterCode(RegisterActivity register, String code) {
        type(register, R.id.fragment_verify_verify_code, code);
        tap(register, R.id.fragment_verify_commit);
        Intent next = nextStarted(register);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
    }

    @Test
    public void registersByMobileAndSignsIn() {
        RegisterActivity register = askCode("13900000001");
        SetPasswordActivity password = enterCode(register, waitForNewCode("86+13900000001", null));
        type(password, R.id.set_password, "secret1");
        type(password, R.id.set_password_again, "secret1");
        tap(password, R.id.setPWButton);

        Intent main = nextStarted(password);
        assertEquals(NavigatTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", PreferenceWrapper.get("login", "0"));
        assertEquals("13900000001", PreferenceWrapper.get("username", ""));
        assertFalse(PreferenceWrapper.get("token", "").isEmpty());
        // the new account logs in with its password
        forgetLastTap();
        assertEquals(NavigatTabActivity.class.getName(), logIn("13900000001", "secret1").getComponent().getClassName());
    }

    @Test
    public void registersByEmail() {
        RegisterActivity register = askCode("ann@mail.example");
        SetPasswordActivity password = enterCode(register, waitForNewCode("ann@mail.example", null));
        type(password, R.id.set_password, "secret2");
        type(password, R.id.set_password_again, "secret2");
        tap(password, R.id.setPWButton);

        assertEquals(NavigatTabActivity.class.getName(), nextStarted(password).getComponent().getClassName());
        assertEquals("ann@mail.example", PreferenceWrapper.get("username", ""));
        forgetLastTap();
        assertEquals(NavigatTabActivity.class.getName(), logIn("ann@mail.example", "secret2").getComponent().getClassName());
    }

    @Test
    public void wrongCodeKeepsTheScreen() {
        RegisterActivity register = askCode("13900000002");
        String code = waitForNewCode("86+13900000002", null);
        type(register, R.id.fragment_verify_verify_code, code.equals("0000") ? "1111" : "0000");
        tap(register, R.id.fragment_verify_commit);
        waitForToast(register, R.string.codeerror);
        assertNull(Shadows.shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void takenNumberGetsNoCode() throws Exception {
        signUp("13900000003", "secret3");
        String first = server.getLastCode("86+13900000003");
        RegisterActivity register = askCode("13900000003");
        waitForToast(register, R.string.already_register_mobile);
        assertEquals(first, server.getLastCode("86+13900000003"));
    }

    @Test
    public void unequalPasswordsRegisterNothing() {
        RegisterActivity register = askCode("13900000004");
        SetPasswordActivity password = enterCode(register, waitForNewCode("86+13900000004", null));
        type(password, R.id.set_password, "secret4");
        type(password, R.id.set_password_again, "secret5");
        tap(password, R.id.setPWButton);
        waitForToast(password, R.string.passwordandconfirmnotsame_toast);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(password).getNextStartedActivity());
        assertEquals("0", PreferenceWrapper.get("login", "0"));
    }

    @Test
    public void notAMobileOrEmailSendsNoCode() {
        RegisterActivity register = askCode("12345");
        waitForToast(register, R.string.jw_please_right_tel_or_email);
        assertNull(server.getLastCode("12345"));
        assertTrue(register.findViewById(R.id.include_get_verification_code_button).isEnabled());
    }

    /** The register screen of the user guide (RegisterUseMobileActivity, RegisterFinishActivity). */
    @Test
    public void registersFromTheUserGuide() {
        RegisterUseMobileActivity register = Robolectric.buildActivity(RegisterUseMobileActivity.class).setup().get();
        type(register, R.id.fragment_verify_user_name, "13900000005");
        tap(register, R.id.fragment_verify_commit);
        String code = waitForNewCode("86+13900000005", null);
        RegisterFinishActivity finish = Robolectric.buildActivity(RegisterFinishActivity.class,
                nextStarted(register)).setup().get();
        type(finish, R.id.yanzheng_ET, code);
        tap(finish, R.id.registerfinishButton);
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class,
                nextStarted(finish)).setup().get();
        type(password, R.id.set_password, "secret5");
        type(password, R.id.set_password_again, "secret5");
        tap(password, R.id.setPWButton);
        assertEquals(NavigatTabActivity.class.getName(), nextStarted(password).getComponent().getClassName());
        assertEquals("13900000005", PreferenceWrapper.get("username", ""));
    }

    /** The region row of the user guide's register screen opens the region list, whose choice sets the code. */
    @Test
    public void guideRegisterTakesTheChosenRegion() {
        RegisterUseMobileActivity register = Robolectric.buildActivity(RegisterUseMobileActivity.class).setup().get();
        tap(register, R.id.registercity);
        Intent choose = Shadows.shadowOf(register).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), choose.getComponent().getClassName());
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, choose).setup().get();
        ListView regions = (ListView) select.findViewById(R.id.country_LV);
        regions.performItemClick(regions.getAdapter().getView(1, null, regions), 1, 1);
        Shadows.shadowOf(register).receiveResult(choose, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        assertEquals("+852", ((TextView) register.findViewById(R.id.registernum)).getText().toString());
        assertEquals(register.getString(R.string.hongkong),
                ((TextView) register.findViewById(R.id.register_city_TV)).getText().toString());
    }
}
