package com.pellezo.card.tracker;

import com.pellezo.card.tool.DebugLog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Writes every uncaught exception into "<app version>-<random number>.stacktrace" in
 * G.FILES_PATH, for ExceptionHandler to send on a later start, and then hands the exception on
 * to the handler that was installed before. The file's first line is the Android version, the
 * second the phone model, then the stack trace.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		mDefaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		if (G.FILES_PATH != null) {
			String fileName = G.APP_VERSION + "-" + new Random().nextInt(99999) + ".stacktrace";
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + fileName));
				try {
					writer.write(G.ANDROID_VERSION + "\n");
					writer.write(G.PHONE_MODEL + "\n");
					writer.write(trace.toString());
				} finally {
					writer.close();
				}
			} catch (Exception ex) {
				DebugLog.loge(ExceptionHandler.TAG, "cannot write " + fileName + ": " + ex);
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, e);
		}
	}
}
