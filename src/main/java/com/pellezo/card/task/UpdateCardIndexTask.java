/*
 * Rebuilds the nameindex column of every card from its name, English name, company and type
 * fields. It reads the cursor from Cards.returnCardNameCursor and sends all updates through the
 * content provider in a single batch.
 */
package com.pellezo.card.task;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;

public class UpdateCardIndexTask extends AsyncTask<Void, Void, Void> {

	public final static String TAG = "UpdateCardIndexTask";
	private Context mContext;

	public UpdateCardIndexTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected Void doInBackground(Void... params) {
		DebugLog.logd(TAG, "UpdateCardIndexTask start");

		Cursor c = null;
		try {
			c = Cards.returnCardNameCursor(mContext);
			// An empty or null cursor skips the batch entirely.
			if (c != null && c.getCount() > 0) {
				DebugLog.logd(TAG, "UpdateCardIndexTask count:" + c.getCount());
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(c.getCount());
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					// The column positions 0 to 6 must match the projection that
					// returnCardNameCursor uses.
					String cardid = c.getString(0);
					String name = c.getString(1);
					String lastName = c.getString(2);
					String enName = c.getString(3);
					String enLastName = c.getString(4);
					String company = c.getString(5);
					String cardType = c.getString(6);

					String nameindex = SearchIndex.obtainCardNameindex(name, lastName, enName, enLastName, company,
							cardType);

					// Each operation updates only the row whose cardid matches, and yielding is
					// allowed so a long batch can let other database work in.
					ContentProviderOperation operation = ContentProviderOperation.newUpdate(JwProvider.CARD_CONTENT_URI)
							.withSelection("cardid=?", new String[] {cardid})
							.withValue("nameindex", nameindex).withYieldAllowed(true).build();

					operations.add(operation);

				}
				// The batch is applied only after every operation is built; any failure is logged
				// and no further action is taken.
				mContext.getContentResolver().applyBatch("com.pellezo.cardmj.provider", operations);
			}

		} catch (Exception e) {
			DebugLog.logd(TAG, "exception", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The context is dropped once the work is done.
		mContext = null;
		DebugLog.logd(TAG, "UpdateCardIndexTask finish");
		return null;
	}
}
