package com.sankuai.xm.base.trace;

/**
 * A task that runs within the trace it was made in; refreshing a scheduled task pushes it back.
 */
public abstract class RefreshableTask implements Runnable {
    private volatile long mRefreshedAt;
    private volatile boolean mCancelled;

    public abstract void runTask();

    public void refresh() {
        mRefreshedAt = System.currentTimeMillis();
    }

    public void cancel() {
        mCancelled = true;
    }

    public long getRefreshedAt() {
        return mRefreshedAt;
    }

    @Override
    public void run() {
        if (!mCancelled) {
            runTask();
        }
    }
}
