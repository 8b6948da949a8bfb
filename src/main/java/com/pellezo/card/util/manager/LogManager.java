package com.pellezo.card.util.manager;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log of card scanning and saving steps, kept for upload from the settings.
 * Lines go into one file per day, "log_yyyyMMdd.txt" in the app's "log" folder; getAllFile packs
 * them into one zip beside that folder.
 */
public class LogManager {

	private static final String LOG_DIR = "log";
	private static final String ZIP_NAME = "log.zip";

	public interface OnLogFileListener {
		/**
		 * Called on a background thread with the zip's path, or "" when there is no log.
		 */
		public void onLogFile(String zip);
	}

	private static File getLogDir() {
		File dir = new File(JwApplication.getAppContext().getFilesDir(), LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File getZipFile() {
		return new File(JwApplication.getAppContext().getFilesDir(), ZIP_NAME);
	}

	/**
	 * Appends the message with the current time to today's log file. Write errors are only
	 * reported through DebugLog.
	 */
	public static synchronized void addLog(String message) {
		Date now = new Date();
		File file = new File(getLogDir(), "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " " + message + "\n");
		} catch (IOException e) {
			DebugLog.logd("LogManager", "addLog failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isHaveLogFile() {
		File[] files = getLogDir().listFiles();
		return files != null && files.length > 0;
	}

	/**
	 * Zips every log file on a background thread and hands the zip's path to the listener.
	 */
	public static void getAllFile(final OnLogFileListener listener) {
		new Thread() {
			@Override
			public void run() {
				String zip = "";
				synchronized (LogManager.class) {
					File[] files = getLogDir().listFiles();
					if (files != null && files.length > 0) {
						String[] paths = new String[files.length];
						for (int i = 0; i < files.length; i++) {
							paths[i] = files[i].getAbsolutePath();
						}
						File zipFile = getZipFile();
						if (Tool.newzipFiles(zipFile.getAbsolutePath(), paths)) {
							zip = zipFile.getAbsolutePath();
						}
					}
				}
				listener.onLogFile(zip);
			}
		}.start();
	}

	/**
	 * Deletes every log file and the zip made from them.
	 */
	public static synchronized void delAllFile() {
		File[] files = getLogDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		delZIP();
	}

	public static void delZIP() {
		getZipFile().delete();
	}
}
