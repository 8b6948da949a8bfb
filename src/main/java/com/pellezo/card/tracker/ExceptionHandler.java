/*
 * Finds crash stack-trace files in the app's files directory, uploads them, and installs a default
 * uncaught-exception handler. register stores app and device details in G's fields, checks for
 * trace files, then starts a background thread. That thread first calls submitStackTraces and only
 * afterwards installs a DefaultExceptionHandler that wraps the current default handler.
 * submitStackTraces gets its file list from searchForStackTraces, which caches the list in
 * stackTraceFileList for the rest of the process, so files written later are seen only in a new
 * process.
 */
package com.pellezo.card.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CustomSSLSocketFactory;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ExceptionHandler {
	public static String TAG = "com.nullwire.trace.ExceptionsHandler";
	/**
	 * Null until the first listing; after that, searchForStackTraces returns this same array even
	 * if files are added or deleted.
	 */
	private static String[] stackTraceFileList = null;

	public static boolean register(Context context) {
		DebugLog.logi(TAG, "Registering default exceptions handler");

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;

		// Version
		try {
			// If the package lookup fails, the catch below only prints, and each G field set in
			// this block keeps its previous value, including FILES_PATH, which is used to find
			// traces.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			G.APP_VERSION = pi.versionName;
			G.APP_PACKAGE = pi.packageName;

			// Files dir for storing the stack traces
			G.FILES_PATH = context.getFilesDir().getAbsolutePath();

			// Device model
			G.PHONE_MODEL = Build.MODEL;
			// Android version
			G.ANDROID_VERSION = Build.VERSION.RELEASE;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DebugLog.logi(TAG, "TRACE_VERSION: " + G.TraceVersion);
		DebugLog.logd(TAG, "APP_VERSION: " + G.APP_VERSION);
		DebugLog.logd(TAG, "APP_PACKAGE: " + G.APP_PACKAGE);
		DebugLog.logd(TAG, "FILES_PATH: " + G.FILES_PATH);
		DebugLog.logd(TAG, "URL: " + G.URL);

		boolean stackTracesFound = false;

		// Look for existing stacktraces
		if (searchForStackTraces().length > 0) {
			stackTracesFound = true;
		}

		// Uploading runs on this new thread, off the caller's thread. Because submitStackTraces
		// catches its own Exceptions, the handler is still installed after a failed upload.
		new Thread() {
			@Override
			public void run() {
				// First of all transmit any stack traces that may be lying around
				submitStackTraces();

				// Read on the background thread, so the handler in place at that moment is the one
				// wrapped; an existing DefaultExceptionHandler is left alone, so repeated register
				// calls don't nest it.
				Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
				if (null != currentHandler) {
					DebugLog.logd(TAG, "current handler class=" + currentHandler.getClass().getName());
				}
				// don't register again if already registered
				if (!(currentHandler instanceof DefaultExceptionHandler)) {
					// Register default exceptions handler
					Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(currentHandler));
				}
			}
		}.start();

		return stackTracesFound;
	}

	public static void register(Context ctx, String url) {
		DebugLog.logi(TAG, "Registering default exceptions handler: " + url);

		// Set before register runs, so the logged URL and the later form post both use it.
		G.URL = url;
		register(ctx);
	}

	private static String[] searchForStackTraces() {
		if (stackTraceFileList != null) {
			return stackTraceFileList;
		}
		// mkdir's result is ignored; the filter keeps only entries in this directory whose names
		// end in ".stacktrace".
		File dir = new File(G.FILES_PATH + "/");
		// Try to create the files folder if it doesn't exist
		dir.mkdir();
		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		};
		stackTraceFileList = dir.list(filter);
		return stackTraceFileList;
	}

	public static void submitStackTraces() {

		try {
			DebugLog.logd(TAG, "Looking for exceptions in: " + G.FILES_PATH);
			String[] list = searchForStackTraces();
			if ((list != null) && (list.length > 0)) {
				DebugLog.logd(TAG, "Found " + list.length + " stacktrace(s)");

				for (int i = 0; i < list.length; i++) {
					// The version is the part of the file name before the first '-'
					String filePath = G.FILES_PATH + "/" + list[i];
					// For example, "1.4.2-123.stacktrace" gives "1.4.2", while a name with no '-'
					// gives the whole file name.
					String version = list[i].split("-")[0];
					DebugLog.logd(TAG, "Stacktrace in file '" + filePath + "' belongs to version " + version);

					// Read contents of stacktrace; the first two lines hold the OS version and the device model
					StringBuilder contents = new StringBuilder();
					BufferedReader input = new BufferedReader(new FileReader(filePath));
					String os_version = null;
					String device = null;
					String line;
					while ((line = input.readLine()) != null) {
						// The first line read becomes os_version and the second becomes device;
						// neither is added to the body, so a file of two lines or fewer sends an
						// empty stacktrace.
						if (os_version == null) {
							os_version = line;
							continue;
						} else if (device == null) {
							device = line;
							continue;
						}
						contents.append(line);
						contents.append(System.getProperty("line.separator"));
					}
					input.close();

					String stacktrace = contents.toString();

					DebugLog.logd(TAG, "Transmitting stack trace: " + stacktrace);
					// Transmit stack trace with POST request
					String token = PreferenceWrapper.get("token", "");
					// Without a saved token, or while userID is still "0", the file is skipped and
					// left on disk for a later run.
					if (token.length() > 0) {
						String userId = PreferenceWrapper.get("userID", "0");
						if (!userId.equals("0")) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("userId", userId);
							params.put("suggest", stacktrace);
							Card card = JwApplication.getMyCard();
							// The email parameter falls back to the card's mobile number when its
							// email is empty.
							if (TextUtils.isEmpty(card.email)) {
								params.put("email", card.mobile);
							} else {
								params.put("email", card.email);
							}
							NetworkCenter messageNetInterface =
									new NetworkCenter(SysConstants.REQUEST_SUGGEST, params, "POST", "JSON");
							int statusCode = messageNetInterface.getStatusCode();

							// Delete the file once the server has accepted the report
							if (statusCode == HttpStatus.SC_OK && "0".equals(messageNetInterface.getResponseStatus())) {
								File file = new File(G.FILES_PATH + "/" + list[i]);
								file.delete();
							}

							// A second upload goes to G.URL as a form post whatever the first
							// result was, and it carries the token, version, model and OS that the
							// first request leaves out.
							HttpClient httpClient = CustomSSLSocketFactory.getHttpClient();
							HttpPost httpPost = new HttpPost(G.URL);
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("token", token));
							nvps.add(new BasicNameValuePair("userID", userId));
							nvps.add(new BasicNameValuePair("version", version));
							nvps.add(new BasicNameValuePair("model", device));
							nvps.add(new BasicNameValuePair("os", os_version));
							nvps.add(new BasicNameValuePair("suggest", stacktrace));
							nvps.add(new BasicNameValuePair("email", ""));
							httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

							HttpResponse response = httpClient.execute(httpPost);
							StatusLine status = response.getStatusLine();
							int postStatusCode = status.getStatusCode();
							// Reading the answer to its end frees the shared client's connection.
							EntityUtils.consume(response.getEntity());
							// A 200 from this post also deletes the file; deleting a file the
							// first upload already removed just returns false.
							if (postStatusCode == HttpStatus.SC_OK) {
								File file = new File(G.FILES_PATH + "/" + list[i]);
								file.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// One try wraps the whole loop, so an exception on one file, whether in reading or in
			// networking, stops the remaining files from being processed in this call.
			e.printStackTrace();
		}
	}
}
