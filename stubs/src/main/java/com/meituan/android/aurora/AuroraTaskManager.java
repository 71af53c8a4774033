package com.meituan.android.aurora;

import android.util.Log;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's startup SDK: runs the app's startup tasks. A sync task runs at once on the calling thread;
 * async tasks run one after another on a background thread, the lowest priority value first and, within one
 * priority, in the order they were added.
 */
public final class AuroraTaskManager {

    private static final String TAG = "AuroraTaskManager";
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final ThreadPoolExecutor asyncExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), runnable -> new Thread(runnable, "aurora-async"));
    private boolean debug;

    private AuroraTaskManager() {
        asyncExecutor.allowCoreThreadTimeOut(true);
    }

    public static AuroraTaskManager create() {
        return new AuroraTaskManager();
    }

    public AuroraTaskManager debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AuroraTaskManager build() {
        return this;
    }

    public AuroraTaskManager addSyncTask(AuroraTask task, int priority) {
        run(task);
        return this;
    }

    public AuroraTaskManager addAsyncTask(AuroraTask task, int priority) {
        asyncExecutor.execute(new Queued(task, priority));
        return this;
    }

    private void run(AuroraTask task) {
        long start = System.currentTimeMillis();
        try {
            task.execute(AuroraApplication.sApplication);
        } catch (Throwable e) {
            Log.e(TAG, task.getClass().getSimpleName() + " failed", e);
        }
        if (debug) {
            Log.d(TAG, task.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    private final class Queued implements Runnable, Comparable<Queued> {
        final AuroraTask task;
        final int priority;
        final long sequence = SEQUENCE.incrementAndGet();

        Queued(AuroraTask task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            AuroraTaskManager.this.run(task);
        }

        @Override
        public int compareTo(Queued other) {
            return priority != other.priority ? Integer.compare(priority, other.priority) : Long.compare(sequence, other.sequence);
        }
    }
}
