/*
 * Marks a RecyclerView as scrolling for one second after its latest scroll callback. Each
 * onScrolled sets isScrolling and reschedules a reset on one scheduler thread shared by every
 * instance. The pending reset is cancelled first, so only the newest one clears the flag.
 * isAddToList is a separate flag kept for callers.
 */
package com.meituan.msc.modules.page.render.webview;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.msc.modules.reporter.MSCLogger;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HomeListScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = "HomeListScrollListener";
    /**
     * One scheduler thread shared by all listener instances.
     */
    private static final ScheduledExecutorService executorService = Jarvis.newSingleThreadScheduledExecutor("MSC-" + TAG);
    private ScheduledFuture<?> future;
    /**
     * Volatile because the scheduler thread clears it while other threads read it.
     */
    private volatile boolean isScrolling = false;
    private boolean isAddToList = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        MSCLogger.d(TAG, "onScrollStateChanged, newState:" + newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        MSCLogger.log(TAG, "onScrolled, dx:", dx, " , dy:", dy);
        triggerScroll();
    }

    public void triggerScroll() {
        isScrolling = true;
        if (future != null && !future.isDone()) {
            // Scrolls at 0 ms and 600 ms leave the flag true until about 1600 ms; false lets a
            // reset that is already running finish.
            future.cancel(false);
        }
        future = executorService.schedule(new Runnable() {
            @Override
            public void run() {
                isScrolling = false;
            }
        }, 1, TimeUnit.SECONDS);
    }

    public boolean isAddToList() {
        return isAddToList;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public void setAddToList(boolean addToList) {
        isAddToList = addToList;
    }
}
