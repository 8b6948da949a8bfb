/*
 * Keeps a per-day SharedPreferences file named from fileHead plus Common.getDate(), and manages
 * the files sharing that prefix in the app's shared_prefs folder. initialize must run before clear
 * or getPreDate, which use the static pref and editor. The delete and count helpers work directly
 * on the files in that folder.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Behaviour {
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;

	private static String fileHead = "BeH_";
	private static final String DATE = "date";

	public static final int CARD_HOLDER = 101;
	public static final int CARD_DETAILS = 102;
	public static final int CARD_SHOOT = 103;


	public static final int CARD_CONTACT = 104;
	/**
	 * Codes from CARD_CONTACT upward are consecutive: CARD_MYCAR is 105 and CARD_LOGIN is 109.
	 */
	public static final int CARD_MYCAR = CARD_CONTACT + 1;
	public static final int CARD_SETTING = CARD_CONTACT + 2;
	public static final int CARD_MESSAGE = CARD_CONTACT + 3;
	public static final int CARD_TOURIST = CARD_CONTACT + 4;

	public static final int CARD_LOGIN = CARD_CONTACT + 5;


	public static final int OTHER_STATISTICS = 1009;

	public static void initialize(Context context) {
		pref = context.getSharedPreferences(fileHead + Common.getDate(),
				Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public static void clear() {
		editor.clear();
	}

	public static void addNetworkType(String type, String actionName,
			Context context) {
	}

	public static void addAction(String actionName, Context context) {
	}

	public static void addUsedTimeAction(long value, Context context) {
	}

	public static void modifyDate() {
	}

	/**
	 * The value is read as an int and widened. A missing key gives 0, and any exception, such as
	 * pref still null before initialize or the key holding another type, is printed and 0
	 * returned.
	 */
	public static long getPreDate() {
		long date = 0;
		try {
			date = pref.getInt(DATE, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static void deleteFile(String key, Context context) {

		// The folder is the app data directory (the parent of the files dir) plus shared_prefs,
		// and key must be the full file name there.
		File destFileFold = new File(context.getFilesDir().getParent()
				+ "/shared_prefs", key);

		if (destFileFold.exists())
			destFileFold.delete();
	}

	public static void deleteAllFile(Context context) {
		File destFileFold = new File(context.getFilesDir().getParent()
				+ "/shared_prefs");

		File[] files = destFileFold.listFiles();

		int count = files == null ? 0 : files.length;
		for (int i = 0; i < count; i++) {
			// Only files carrying the prefix are considered, and any whose name contains today's
			// date string is kept, so only earlier days' files are deleted.
			if (!files[i].getName().contains(fileHead))
				continue;
			if (files[i].getName().contains(Common.getDate()))
				continue;

			if (files[i].exists()) {
				files[i].delete();
			}
		}
	}

	public static boolean traverseFolder(Context context) {
		int count = 0;

		File destFileFold = new File(context.getFilesDir().getParent()
				+ "/shared_prefs");
		File[] files = destFileFold.listFiles();
		int length = files == null ? 0 : files.length;
		for (int i = 0; i < length; i++) {
			if (files[i].getName().contains(fileHead)) {
				count++;
			}
		}

		// True once four or more prefixed files exist, today's file included.
		return count >= 4;
	}
}
