package com.pellezo.card;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.settings.VerifyBindPhoneActivity;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.http.PellezoCardApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static com.pellezo.card.AccountSteps.signInByWeibo;
import static com.pellezo.card.AccountSteps.tap;
import static com.pellezo.card.AccountSteps.type;
import static org.junit.Assert.assertEquals;

/** A Weibo sign-in (OauthActivity4Scope) is a third-party account on the account screen (MyAccountActivity). */
public class WeiboAccountTest extends CardsTestCase {

    /** Binding a number to the Weibo account goes on to the number's password, with which it then logs in. */
    @Test
    public void weiboAccountBindsANumberWithItsPassword() throws Exception {
        signInByWeibo("5550001", "weibo-token");
        // MessageService reads the account's details and then opens the main screen
        runServices();
        final Intent[] main = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                main[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return main[0] != null;
            }
        });
        assertEquals(NavigatTabActivity.class.getName(), main[0].getComponent().getClassName());

        MyAccountActivity account = open(MyAccountActivity.class, null);
        VerifyBindPhoneActivity bind = bindMobile(account, "13300000007");
        final SetPasswordActivity password = open(SetPasswordActivity.class, nextStarted(bind));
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

    /** The country code button of the Weibo number binding opens the region list, whose choice it then shows. */
    @Test
    public void weiboBindingTakesTheChosenCountryCode() {
        WeiboBindMobileActivity bind = open(WeiboBindMobileActivity.class, null);
        tap(bind, R.id.registernum);
        Intent choose = Shadows.shadowOf(bind).getNextStartedActivity();
        SelectCityActivity select = open(SelectCityActivity.class, choose);
        ListView regions = (ListView) select.findViewById(R.id.country_LV);
        regions.performItemClick(regions.getAdapter().getView(3, null, regions), 3, 3);
        Shadows.shadowOf(bind).receiveResult(choose, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        assertEquals("+886", ((TextView) bind.findViewById(R.id.registernum)).getText().toString());
    }
}
