package com.meituan.android.aurora;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's startup SDK: runs the app's startup tasks once the app starts (startTasks, called when the
 * appCreate stage is dispatched), the lowest priority value first and, within one priority, in the order they were
 * added. A sync task runs on the starting thread; async tasks run one after another on a background thread. The tasks
 * of an application that never started are dropped with it.
 */
public final class AuroraTaskManager {

    private static final String TAG = "AuroraTaskManager";
    private static final AtomicLong SEQUENCE = new AtomicLong();
    static final List<AuroraTaskManager> WAITING = new CopyOnWriteArrayList<>();

    private final ThreadPoolExecutor asyncExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), runnable -> new Thread(runnable, "aurora-async"));
    private final List<Queued> pending = new ArrayList<>();
    private boolean debug;

    private AuroraTaskManager() {
        asyncExecutor.allowCoreThreadTimeOut(true);
    }

    public static AuroraTaskManager create() {
        AuroraTaskManager manager = new AuroraTaskManager();
        WAITING.add(manager);
        return manager;
    }

    /** The app has started: the waiting managers run their tasks. */
    public static void startTasks() {
        for (AuroraTaskManager manager : WAITING) {
            WAITING.remove(manager);
            manager.start();
        }
    }

    public AuroraTaskManager debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AuroraTaskManager build() {
        return this;
    }

    public AuroraTaskManager addSyncTask(AuroraTask task, int priority) {
        pending.add(new Queued(task, priority, true));
        return this;
    }

    public AuroraTaskManager addAsyncTask(AuroraTask task, int priority) {
        pending.add(new Queued(task, priority, false));
        return this;
    }

    private void start() {
        pending.sort(Comparator.naturalOrder());
        for (Queued queued : pending) {
            if (queued.sync) {
                queued.run();
            } else {
                asyncExecutor.execute(queued);
            }
        }
        pending.clear();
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
        final boolean sync;
        final long sequence = SEQUENCE.incrementAndGet();

        Queued(AuroraTask task, int priority, boolean sync) {
            this.task = task;
            this.priority = priority;
            this.sync = sync;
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
