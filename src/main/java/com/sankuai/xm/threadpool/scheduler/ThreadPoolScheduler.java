package com.sankuai.xm.threadpool.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs the SDK's tasks: in the background, later, or on the main thread.
 */
public class ThreadPoolScheduler {
    private static final ThreadPoolScheduler sInstance = new ThreadPoolScheduler();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
    private Handler mMainHandler;

    public static ThreadPoolScheduler getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Runs the task in the background; type and priority name the pool the caller meant.
     */
    public Future<?> submit(int type, int priority, Runnable task) {
        return mExecutor.submit(task);
    }

    public void schedule(int type, Runnable task, long delayMillis) {
        mScheduler.schedule(task, delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task on the main thread: now when called there, else as soon as the main thread can.
     */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public synchronized void post(Runnable task) {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(task);
    }
}
