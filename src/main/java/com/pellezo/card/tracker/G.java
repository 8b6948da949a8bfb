package com.pellezo.card.tracker;

/**
 * What ExceptionHandler.register learns about the app and the device, for naming, heading and
 * sending the stack trace files.
 */
public class G {
	/** Version of the stack trace file format. */
	public static final String TraceVersion = "1";

	public static String APP_VERSION = "unknown";
	public static String APP_PACKAGE = "unknown";
	public static String FILES_PATH = null;
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
	/** Where reports are also posted; set only through ExceptionHandler.register(Context, String). */
	public static String URL = null;
}
