/*
 * Pages through the user's card IDs 100 at a time. For each page it asks the server for the
 * creation times, sending the IDs as one comma-joined list, and writes those times back to the
 * local cards. The NEED_UPDATE_CARD_CREATE_TIME flag is cleared only if every page finishes
 * without an exception.
 */
package com.pellezo.card.task;

import android.os.AsyncTask;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.tool.DebugLog;

import java.util.List;

import org.json.JSONObject;

public class UpdateCreatetimeTask extends AsyncTask<String, Void, Void> {

	private String userid;

	public UpdateCreatetimeTask(String userid) {
		this.userid = userid;
	}

	@Override
	protected Void doInBackground(String... params) {
		// find by page
		final int count = 100;
		int pos = 0;
		int readCount = count;
		try {
			// Stops after the first page that is not full. For example, 250 IDs give pages of 100,
			// 100 and 50, while 200 IDs need a third query that returns 0.
			while (readCount == count) {
				List<String> cardids = Cards.returnAllCardid(JwApplication.getAppContext(), userid, pos, count);
				if (cardids == null) {
					readCount = 0;
				} else {
					readCount = cardids.size();
				}
				DebugLog.logd("UpdateCreatetimeTask", "init pos:" + pos + ",count:" + count + ",read count:" + readCount);

				if (readCount > 0) {
					updateCreateTime(cardids);
				}

				if (cardids != null) {
					cardids.clear();
				}

				pos += count;
			}

			// This is skipped when any page throws, so the whole pass runs again the next time the
			// flag is checked.
			PreferenceWrapper.put("NEED_UPDATE_CARD_CREATE_TIME", false);
			PreferenceWrapper.commit();

		} catch (Exception e) {
			DebugLog.logd("UpdateCreatetimeTask", " updateCreateTime error", e);
		}

		return null;
	}

	private void updateCreateTime(List<String> cardids) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (String cardid : cardids) {
			builder.append(cardid).append(',');
		}
		int len = builder.length();
		if (len > 0) {
			// Removes the trailing comma, so "a,b," becomes "a,b".
			builder.deleteCharAt(len - 1);
		}

		JSONObject data = PellezoCardApi.getCreateTime(userid, builder.toString());
		if (data != null) {
			// getJSONObject throws if "data" or "time" is missing, which aborts the remaining
			// pages and leaves the flag set.
			JSONObject timeJson = data.getJSONObject("data").getJSONObject("time");
			if (timeJson != null && timeJson.length() != 0) {
				int counts = Cards.batchUpdateCreatetime(JwApplication.getAppContext(), userid, timeJson);
				DebugLog.logd("UpdateCreatetimeTask", " updateCreateTime success with counts:" + counts);
			}
		}
	}
}
