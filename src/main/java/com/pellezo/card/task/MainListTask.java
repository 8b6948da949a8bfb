/*
 * Asks MessageService for two jobs from a background thread: one start with the query-update
 * action, then one with the message action. The same intent is reused with its action switched
 * between the calls.
 */
package com.pellezo.card.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.pellezo.card.MainActivity;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.service.MessageService;

public class MainListTask extends AsyncTask<String, Integer, Void> {
	private MainActivity activity = null;
	public MainListTask(MainActivity activity) {
		this.activity = activity;
	}
    
	@Override
	protected Void doInBackground(String... params) {
		try {
			Intent intent = new Intent(activity, MessageService.class);
			intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
			activity.startService(intent);
			intent.setAction(SysConstants.REQUEST_MSGC);
			activity.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}

}
