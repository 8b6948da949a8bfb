/*
 * A worker thread takes batches of cards that another party pushes through add(). For each batch
 * it computes the name index and search indexes, stores the cards, replaces their index rows,
 * saves progress in preferences, and reports start, progress and finish to the listener through a
 * main-looper Handler. The first start() also launches a helper thread that calls
 * CardRequest.querySection with the saved timestamp and version, passing this task so batches can
 * be fed back. finish() marks that no more batches will come. The loop ends once the queue is
 * empty and that flag is set, or on an insert error, or on interruption. It then saves the
 * timestamp and position to use for the next query.
 */
package com.pellezo.card.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellezo.card.CardRequest;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuerySectionTask extends Thread {

	public interface OnQueryListener {
		void onQueryStart();

		void onQuery(int totalSize, int pos);

		void onQueryFinish();
	}

	private static final int MESSAGE_QUERY_START = 10121;
	private static final int MESSAGE_QUERY = 10122;
	private static final int MESSAGE_QUERY_FINISH = 10123;

	/**
	 * Monitor used only for the wait/notify handshake between the worker loop and start().
	 */
	private Object lock = new byte[0];
	private AtomicBoolean finish = new AtomicBoolean(false);

	private String userid;
	private String requestTimestamp;
	private String responseTimestamp;
	private int requestPos;
	private int pos;
	private int totalSize;

	/**
	 * Set when a batch fails to store; it chooses which timestamp is saved at the end.
	 */
	private boolean error = false;

	/**
	 * Bound to the main looper so every listener callback runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_QUERY_START:
				if (mOnQueryListener != null) {
					mOnQueryListener.onQueryStart();
				}
				break;
			case MESSAGE_QUERY:
				if (mOnQueryListener != null) {
					mOnQueryListener.onQuery(msg.arg1, msg.arg2);
				}
				break;
			case MESSAGE_QUERY_FINISH:
				if (mOnQueryListener != null) {
					mOnQueryListener.onQueryFinish();
				}
				break;
			}
		};
	};

	public static final String TAG = "QuerySectionTask";

	private Queue<List<Card>> queue = new ConcurrentLinkedQueue<List<Card>>();

	private OnQueryListener mOnQueryListener;

	public QuerySectionTask(String userid) {
		this.userid = userid;
	}

	@Override
	public void run() {
		handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY_START));
		int noti_count = 0;
		while (!Thread.interrupted()) {
			if (queue.size() == 0) {
				if (finish.get()) {
					DebugLog.logd(TAG, "finish");
					break;
				}
				DebugLog.logd(TAG, "wait");
				synchronized (lock) {
					try {
						// Waits at most one second, so a notify that arrives before the wait still
						// delays the worker by no more than that. After waking, poll may return
						// null, and the loop simply checks again.
						lock.wait(1000);
					} catch (InterruptedException e) {
						// interrupt thread
						DebugLog.logd(TAG, "lock wait", e);
					}
				}
			}
			List<Card> cards = queue.poll();
			if (cards != null && cards.size() > 0) {
				try {
					// Keyed by card ID, so within one batch a duplicate ID keeps only the last
					// card, while indexes still gathers rows for every card.
					Map<String, Card> cardMap = new HashMap<String, Card>(cards.size());
					List<CardIndex> indexes = new LinkedList<CardIndex>();
					for (Card card : cards) {
						card.setNameindex(SearchIndex.obtainCardNameindex(card));
						indexes.addAll(SearchIndex.indexCard(card));
						cardMap.put(card.getCardID(), card);
					}
					// Order matters: cards are stored, then the old index rows for these IDs are
					// deleted, then the fresh rows are inserted.
					Cards.insertCardBulk(JwApplication.getAppContext(), cardMap.values());
					CardIndexes.clear(JwApplication.getAppContext(), cardMap.keySet());
					CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);

					cardMap.clear();
				} catch (Exception e) {
					DebugLog.logd(TAG, "handle card insert error", e);
					error = true;
					// Stops consuming. Batches still queued are dropped, and the request timestamp
					// is saved so the next query repeats from there.
					break;
				}

				pos += cards.size();
				DebugLog.logd(TAG, "process section card:" + pos);
				// Progress is saved after every batch so an interrupted run can resume near where
				// it stopped.
				PreferenceWrapper.put(Tool.combineStrings(userid, "_", "pkqsts"), totalSize);
				PreferenceWrapper.put(Tool.combineStrings(userid, "_", "pkqsp"), pos);
				PreferenceWrapper.commit();

				if (totalSize > 0 && pos <= totalSize) {
					int percent = pos * 100 / totalSize;
					// Throttles progress messages to about every 2 percent. For example, with
					// totalSize 1000, pos 50 gives 5%, which is sent, and the next message needs
					// at least 7%.
					if (percent >= noti_count) {
						noti_count = percent + 2;
						handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY, totalSize, pos));
					}
				}
			}
		}

		// save timestamp and position for the next query
		PreferenceWrapper.put(userid + "_timestamp", error ? getRequestTimestamp() : getResponseTimestamp());
		if (totalSize > 0) {
			PreferenceWrapper.put(Tool.combineStrings(userid, "_", "pkqsts"), totalSize);
			// The final saved position is requestPos, replacing the per-batch pos written in the
			// loop.
			PreferenceWrapper.put(Tool.combineStrings(userid, "_", "pkqsp"), requestPos);
		}
		PreferenceWrapper.commit();

		handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY_FINISH));
	}

	public void finish() {
		DebugLog.logd(TAG, "finish called");
		finish.set(true);
		// Wakes the worker so it notices the flag; if the task was never started, this starts the
		// whole query.
		start();
	}

	@Override
	public synchronized void start() {
		State state = getState();
		DebugLog.logd(TAG, "start called with state:" + state.name());
		if (State.NEW == state) {
			new Thread() {
				@Override
				public void run() {
					String timestamp = PreferenceWrapper.get(userid + "_timestamp", "0");
					String sversion = PreferenceWrapper.get(userid + "_sversion", "0");
					CardRequest.querySection(JwApplication.getAppContext(), userid, timestamp, sversion,
							QuerySectionTask.this);
				}
			}.start();
			super.start();
		} else if (State.WAITING == state || State.TIMED_WAITING == state) {
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public void add(List<Card> card) {
		// The queue is concurrent because batches are added from other threads while the worker
		// polls.
		queue.offer(card);
		start();
	}

	public String getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(String requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	public String getResponseTimestamp() {
		return responseTimestamp;
	}

	public void setResponseTimestamp(String responseTimestamp) {
		this.responseTimestamp = responseTimestamp;
	}

	public int getRequestPos() {
		return requestPos;
	}

	public void setRequestPos(int requestPos) {
		this.requestPos = requestPos;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setOnQueryListener(OnQueryListener onQueryListener) {
		this.mOnQueryListener = onQueryListener;
	}

}
