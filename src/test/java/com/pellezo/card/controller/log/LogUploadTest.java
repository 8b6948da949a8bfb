package com.pellezo.card.controller.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellezo.card.FeedBackActivity;
import com.pellezo.card.ServerTestCase;
import com.pellezo.card.util.manager.LogManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/**
 * The upload of the app's own log (LogController over jw_upload_log): the day's log files go up as one
 * zip, then are deleted; with no log nothing goes up. (Nothing in the app creates a LogController; it
 * is run here from the feedback screen, beside which the log zip is cleaned up.)
 */
public class LogUploadTest extends ServerTestCase {
    private static boolean sSignedUp;

    @Before
    public void logInUser() throws Exception {
        if (!sSignedUp) {
            signUp("13800000507", "secret507");
            sSignedUp = true;
        }
        logIn("13800000507", "secret507");
    }

    @Test
    public void theLogGoesUpZippedAndIsThenDeleted() throws Exception {
        LogManager.addLog("card saved");
        LogController controller = uploadLog();
        assertEquals("上传日志成功", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.isHaveLogFile());
        File[] uploaded = new File(server.getOutbox().getParentFile(), "files").listFiles();
        assertEquals(1, uploaded.length);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(uploaded[0]));
        assertTrue(zip.getNextEntry().getName().startsWith("log_"));
        assertTrue(new String(readAll(zip), StandardCharsets.UTF_8).contains("card saved"));
        zip.close();
    }

    @Test
    public void withoutALogNothingGoesUp() {
        uploadLog();
        assertEquals("没有可以上传的日志", ShadowToast.getTextOfLatestToast());
    }

    /** Uploads the log from the feedback screen's controller and waits for it to report back. */
    private static LogController uploadLog() {
        final boolean[] done = new boolean[1];
        LogController controller = new LogController(Robolectric.buildActivity(FeedBackActivity.class).setup().get());
        controller.setOnLogListener(new LogController.OnLogListener() {
            @Override
            public void onLogSuccess() {
                done[0] = true;
            }
        });
        controller.uploadLog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return controller;
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
