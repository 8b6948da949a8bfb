package com.yn.framework.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.activity.login.CodeLoginActivity;
import com.pellezo.card.controller.login.CodeController;
import com.pellezo.card.dialog.ImageCodeDiaglog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The code button of the code login (CodeLoginActivity's YNTimerTextView): after the code went out it
 * counts 60 seconds down and takes no tap meanwhile, then sends again; a refused request leaves it
 * ready at once (here the fourth code of a day, for which the server first wants an image code).
 */
public class CodeCountdownTest extends ServerTestCase {

    @Test
    public void theButtonCountsAMinuteDownBeforeItSendsAgain() {
        final String mobile = "13800000511";
        CodeLoginActivity screen = open(mobile);
        final YNTimerTextView button = (YNTimerTextView) screen.findViewById(R.id.time);
        String label = button.getText().toString();
        tapAndWaitForSms(button, mobile, 1);
        assertEquals("60s", button.getText().toString());
        assertFalse(button.isEnabled());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s", button.getText().toString());
        ShadowLooper.idleMainLooper(57, TimeUnit.SECONDS);
        button.onStartClick(); // not taken: a taken tap would put the button into sending at once
        assertEquals(YNTimerTextView.STATUS_COUNTING, button.getStatus());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(label, button.getText().toString());
        assertTrue(button.isEnabled());
        tapAndWaitForSms(button, mobile, 2);
    }

    @Test
    public void aRefusedRequestLeavesTheButtonReady() {
        final String mobile = "13800000512";
        CodeLoginActivity screen = open(mobile);
        final YNTimerTextView button = (YNTimerTextView) screen.findViewById(R.id.time);
        String label = button.getText().toString();
        for (int i = 1; i <= 3; i++) {
            tapAndWaitForSms(button, mobile, i);
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        }
        button.onStartClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ImageCodeDiaglog;
            }
        });
        assertEquals(label, button.getText().toString());
        assertEquals(YNTimerTextView.STATUS_READY, button.getStatus());
        assertEquals(3, sms(mobile));
    }

    /** The code typed for a newer image code goes back with that newer rcode, not with the first one. */
    @Test
    public void aTypedImageCodeGoesWithTheLatestRcode() {
        CodeLoginActivity screen = open("13800000513");
        CodeController codes = new CodeController(screen);
        final String[] answer = new String[2];
        CodeController.OnImageCodeListener listener = new CodeController.OnImageCodeListener() {
            @Override
            public void onImageCode(String rcode, String code) {
                answer[0] = rcode;
                answer[1] = code;
            }
        };
        codes.showInputImageCode("8613800000513-1", listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ImageCodeDiaglog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final ImageCodeDiaglog dialog = (ImageCodeDiaglog) ShadowDialog.getLatestDialog();
        final Drawable first = dialog.image_code_ImageView.getDrawable();
        codes.showInputImageCode("8613800000513-2", listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.image_code_ImageView.getDrawable() != first;
            }
        });
        dialog.codeEditText.setText("4321");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("8613800000513-2", answer[0]);
        assertEquals("4321", answer[1]);
    }

    private static CodeLoginActivity open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeLoginActivity.class);
        intent.putExtra("phone", mobile);
        CodeLoginActivity screen = Robolectric.buildActivity(CodeLoginActivity.class, intent).setup().get();
        assertEquals(mobile, ((TextView) screen.findViewById(R.id.edit)).getText().toString());
        return screen;
    }

    private static void tapAndWaitForSms(final YNTimerTextView button, final String mobile, final int count) {
        button.onStartClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms(mobile) == count && button.getStatus() == YNTimerTextView.STATUS_COUNTING;
            }
        });
    }

    /** The text messages the server sent to the number. */
    private static int sms(String mobile) {
        String[] names = server.getOutbox().list();
        int count = 0;
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].contains("sms") && names[i].contains(mobile)) {
                count++;
            }
        }
        return count;
    }
}
