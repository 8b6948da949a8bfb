/*
 * Rebuilds the search index rows for all cards, reading them 100 at a time and replacing each
 * page's old index rows with freshly computed ones. When the background pass returns,
 * onPostExecute clears the NEED_UPDATE_DATABASE_OPERATION flag.
 */
package com.pellezo.card.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class UpdateIndexTask extends AsyncTask<String, String, String> {

	private Context context = JwApplication.getAppContext();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// find by page
		final int count = 100;
		int pos = 0;
		int readCount = count;
		// The loop ends after the first page that is not full, the same paging as in the
		// create-time task. For example, 100 cards need a second, empty read.
		while (readCount == count) {
			List<Card> cardList = Cards.returnAllCardPage(context, pos, count);
			if (cardList == null) {
				readCount = 0;
			} else {
				readCount = cardList.size();
			}
			DebugLog.logd("UpdateIndexTask", "init pos:" + pos + ",count:" + count + ",read count:" + readCount);

			if (readCount > 0) {
				indexCard(cardList);
			}

			pos += count;
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// This runs on the main thread only after doInBackground has returned, so the flag is
		// cleared only once every page has been processed.
		PreferenceWrapper.put("NEED_UPDATE_DATABASE_OPERATION", false);
		PreferenceWrapper.commit();
	}

	private void indexCard(List<Card> cardList) {
		DebugLog.logd("UpdateIndexTask", "index card start with list:");
		int size = cardList == null ? 0 : cardList.size();
		if (size == 0) {
			return;
		}
		DebugLog.logd("UpdateIndexTask", "index card start with list:" + size);
		// Pre-sized assuming about 22 index rows per card; the list grows if more are produced.
		List<CardIndex> indexes = new ArrayList<CardIndex>(size * 22);
		List<String> cardids = new ArrayList<String>(size);
		for (int index = 0; index < size; ++index) {
			Card card = cardList.get(index);
			// Cards that are null or have an empty ID are skipped, so they neither clear old rows
			// nor get new ones.
			if (card != null && !TextUtils.isEmpty(card.getCardid())) {
				cardids.add(card.getCardid());
				indexes.addAll(SearchIndex.indexCard(card));
			}
		}
		// Deleting before inserting keeps each card from ending up with stale rows next to its new
		// ones.
		CardIndexes.clear(JwApplication.getAppContext(), cardids);
		CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);

		DebugLog.logd("UpdateIndexTask", "index card finish with indexes:" + (indexes == null ? 0 : indexes.size()));
	}
}
