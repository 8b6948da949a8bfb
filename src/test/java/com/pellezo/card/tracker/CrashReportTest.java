package com.pellezo.card.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pellezo.card.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Crash reports: an uncaught exception is written to a .stacktrace file (DefaultExceptionHandler), and
 * the next start of the app (JwApplication.onCreate -> ExceptionHandler.register) sends every such file
 * of a signed-in user to the server and deletes it; without a signed-in user they are kept.
 */
public class CrashReportTest extends ServerTestCase {

    @Test
    public void crashesOfAnEarlierRunAreSentAtTheNextStart() throws Exception {
        signUp("13800000508", "secret508");
        logIn("13800000508", "secret508");
        final Application app = RuntimeEnvironment.getApplication();
        crash(new IllegalStateException("first crash"));
        crash(new IllegalArgumentException("second crash"));
        assertEquals(2, reports(app).length);

        restart(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports(app).length == 0;
            }
        });
        String stats = new String(Files.readAllBytes(new File(server.getOutbox().getParentFile(), "stats.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stats.contains("first crash"));
        assertTrue(stats.contains("second crash"));
    }

    @Test
    public void withoutASignedInUserTheReportsAreKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        crash(new IllegalStateException("early crash"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        restart(app);
        // the handler is installed once the reports were dealt with
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler;
            }
        });
        assertEquals(1, reports(app).length);
    }

    /** As the run that crashes: the uncaught exception leaves a report (the process would end there). */
    private static void crash(Throwable e) {
        new DefaultExceptionHandler(null).uncaughtException(Thread.currentThread(), e);
    }

    /** The next start: a new process has listed no reports yet, and the application starts. */
    private static void restart(Application app) throws Exception {
        Field listed = ExceptionHandler.class.getDeclaredField("stackTraceFileList");
        listed.setAccessible(true);
        listed.set(null, null);
        app.onCreate();
    }

    private static String[] reports(Application app) {
        return app.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        });
    }
}
