package com.pellezo.card.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Switches the test modes on or off at run time from a broadcast with the boolean extras
 * EXTRA_TEST and EXTRA_DB_TEST; an extra that is absent leaves its mode as it is.
 * sm_test turns on DebugLog's debug output and the test menu entries; sm_db_test, read once when
 * DaoBase is first loaded, puts the database file on external storage.
 */
public class DebugReceiver extends BroadcastReceiver {

	public static final String EXTRA_TEST = "test";
	public static final String EXTRA_DB_TEST = "db_test";

	public static boolean sm_test = false;
	public static boolean sm_db_test = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		sm_test = intent.getBooleanExtra(EXTRA_TEST, sm_test);
		sm_db_test = intent.getBooleanExtra(EXTRA_DB_TEST, sm_db_test);
	}
}
