/*
 * Runs as a single background consumer that turns queued cards into search index rows and writes
 * them to the database in batches. Each write first clears the existing rows for the batch's card
 * ids and then bulk-inserts the new rows. Producers call add, which queues the cards and calls
 * start; start either launches the thread or wakes it from its wait on lock. finish() sets the
 * flag and wakes the thread, which flushes any pending batch and ends.
 */
package com.pellezo.card.task;

import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.DebugLog;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardIndexTask extends Thread {
    public static final String TAG = "CardIndexTask";
    private static CardIndexTask instance;
    /**
     * The lock is the Class object, so every instance's wait and notify share one monitor.
     */
    private Object lock = getClass();
    private AtomicBoolean finish = new AtomicBoolean();
    private Queue<Card> queue = new ConcurrentLinkedQueue<Card>();

    public CardIndexTask() {
        finish.set(false);
    }

    @Override
    public void run() {
        List<String> idList = new LinkedList<String>();
        List<CardIndex> indexes = new LinkedList<CardIndex>();

        // The loop ends on an interrupt or once finish is set.
        while (!Thread.interrupted() && !finish.get()) {
            if (queue.size() == 0) {
                // The pending batch is flushed before sleeping so indexed cards are not held in
                // memory while the thread is idle.
                if (idList.size() > 0 || indexes.size() > 0) {
                    CardIndexes.clear(JwApplication.getAppContext(), idList);
                    CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
                    idList.clear();
                    indexes.clear();
                }

                DebugLog.logd(TAG, "queue empty, thread wait");
                synchronized (lock) {
                    try {
                        // Checking again under the lock keeps an add from being lost. An offer
                        // made before this check is seen here, and a notify made after it has to
                        // wait until this thread is in wait().
                        if (queue.isEmpty() && !finish.get()) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        DebugLog.logd(TAG, "lock interrupt", e);
                    }
                }
            }

            Card card = queue.poll();
            // poll returns null when the thread was woken with nothing queued, for example by
            // finish(). Cards with an empty id or type "1" are skipped without being indexed.
            if (card == null || TextUtils.isEmpty(card.getCardid())
                    || "1".equals(card.getCardType())) {
                continue;
            }

            indexes.addAll(SearchIndex.indexCard(card));
            idList.add(card.getCardid());

            // Flushes once the batch reaches 101 ids. Old rows for those ids are cleared before
            // the new ones are inserted.
            if (idList.size() > 100) {
                CardIndexes.clear(JwApplication.getAppContext(), idList);
                idList.clear();
                CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
                indexes.clear();
            }
        }

        // Writes whatever was batched when the loop stopped.
        if (idList.size() > 0 || indexes.size() > 0) {
            CardIndexes.clear(JwApplication.getAppContext(), idList);
            CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
            idList.clear();
            indexes.clear();
        }
    }

    @Override
    synchronized public void start() {
        // A NEW thread is started. In any other state a notify wakes the waiting loop, and if the
        // thread has already terminated, the notify has no effect and the queued cards stay
        // unprocessed.
        State state = getState();
        DebugLog.logd(TAG, "thread current thread state:" + state);
        if (state == Thread.State.NEW) {
            super.start();
        } else {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public void add(Card card) {
        DebugLog.logd(TAG, "add card " + 1);
        queue.offer(card);
        start();
    }

    public void add(Collection<Card> cards) {
        DebugLog.logd(TAG, "add card " + cards.size());
        queue.addAll(cards);
        start();
    }

    /**
     * If the thread has never run, this start launches it, and it exits at once because the flag
     * is already set.
     */
    public void finish() {
        finish.set(true);
        start();
    }
}
