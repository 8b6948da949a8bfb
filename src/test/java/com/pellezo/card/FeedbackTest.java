package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The feedback screen (FeedBackActivity): feedback with an optional contact goes to the server; empty
 * feedback and a contact that is neither an e-mail address nor a mobile number are refused.
 */
public class FeedbackTest extends ServerTestCase {
    private static boolean sSignedUp;

    @Before
    public void logInUser() throws Exception {
        if (!sSignedUp) {
            signUp("13800000506", "secret506");
            sSignedUp = true;
        }
        logIn("13800000506", "secret506");
    }

    @Test
    public void feedbackGoesToTheServerAndTheScreenCloses() throws Exception {
        final FeedBackActivity screen = send("Export to vCard please", "fan@mail.example");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(text(R.string.feedbacksendsuccess), ShadowToast.getTextOfLatestToast());
        String stats = new String(Files.readAllBytes(new File(server.getOutbox().getParentFile(), "stats.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stats.contains("\"suggest\":\"Export to vCard please\""));
        assertTrue(stats.contains("\"email\":\"fan@mail.example\""));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedBackActivity screen = send("", "");
        assertEquals(text(R.string.textisnull), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aContactThatIsNeitherMailNorMobileIsRefused() {
        FeedBackActivity screen = send("Great app", "call me");
        assertEquals(text(R.string.feedbackexterror), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static FeedBackActivity send(String feedback, String contact) {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.feedET)).setText(feedback);
        ((TextView) screen.findViewById(R.id.feed_emailET)).setText(contact);
        screen.findViewById(R.id.feed_send).performClick();
        return screen;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
