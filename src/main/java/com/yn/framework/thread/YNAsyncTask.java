package com.yn.framework.thread;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask with the framework's starters: executeOnExecutor runs it on the shared pool in
 * parallel with others, executeSerial queues it on one thread behind the other executeSerial tasks, and
 * executeNetwork runs it on the pool kept for network calls. Tasks carry a name (the class name by
 * default) that toStringInfo lists while they run.
 */
public abstract class YNAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(4);
    private static final List<String> RUNNING = new ArrayList<String>();

    private final String mName;

    public YNAsyncTask() {
        mName = getClass().getName();
    }

    public YNAsyncTask(String name) {
        mName = name;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Params... params) {
        return executeOnExecutor(named(AsyncTask.THREAD_POOL_EXECUTOR), params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeOnExecutor(named(SINGLE), params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeNetwork(Params... params) {
        return executeOnExecutor(named(NETWORK), params);
    }

    /**
     * Runs the work on executor, with this task's name in the running list meanwhile.
     */
    private Executor named(final Executor executor) {
        return new Executor() {
            @Override
            public void execute(final Runnable work) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (RUNNING) {
                            RUNNING.add(mName);
                        }
                        try {
                            work.run();
                        } finally {
                            synchronized (RUNNING) {
                                RUNNING.remove(mName);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * The names of the tasks running now, one per line, after their count.
     */
    public static String toStringInfo() {
        StringBuilder sb = new StringBuilder();
        synchronized (RUNNING) {
            sb.append("running: ").append(RUNNING.size());
            for (String name : RUNNING) {
                sb.append('\n').append(name);
            }
        }
        return sb.toString();
    }
}
