package com.sankuai.meituan.mtplayer.streamlake;

import android.util.Log;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class NetStatusManager {


    public interface INetStatusListener {
        void onNetStatus();
    }

    public ScheduledExecutorService executor;

    public boolean paused;

    // 0-start & 1-pause & 2-resume & 3-stop & 4-release
    public AtomicInteger status = new AtomicInteger(-1);

    public final AtomicReference<INetStatusListener> listenerRef = new AtomicReference<>();

    private ScheduledFuture<?> pollingFuture;

    /**
     * The listener is cleared first, so a tick that reads it after this point notifies nobody.
     * Nulling the field makes the next startPolling create a fresh executor.
     */
    public final void shutdownExecutor() {
        listenerRef.set(null);
        try {
            ScheduledExecutorService current = executor;
            if (current != null) {
                current.shutdownNow();
                executor = null;
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * The executor is reused unless it is null or shut down. Each call replaces the previous 500 ms
     * fixed-rate task with a new one, with the first tick running immediately.
     */
    public final void startPolling() {
        if (executor == null || executor.isShutdown()) {
            executor = Jarvis.newSingleThreadScheduledExecutor("ks_player_net_status");
        }

        if (pollingFuture != null) {
            pollingFuture.cancel(false);
        }
        pollingFuture = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Ticks keep firing while paused (1) but notify only in start (0) or resume (2).
                // The initial -1 never notifies.
                if (status.get() != 2 && status.get() != 0){
                    return;
                }
                INetStatusListener l = listenerRef.get();
                if (l != null) {
                    l.onNetStatus();
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    public void start( INetStatusListener listener) {
        // While paused and still polling, start only resumes. The listener passed in is not
        // installed and no new polling task is scheduled. After a release, start begins afresh.
        if (paused && executor != null) { //从暂停中恢复直接调用resume()
            resume();
            return;
        }
        Log.d("XPlayer", "liveStart: ");
        status.set(0);
        paused = false;
        if (listenerRef.get() != listener) {
            listenerRef.getAndSet(listener);
        }
        startPolling();
    }

    public void stop() {
        Log.d("XPlayer", "liveStop: ");
        status.set(3);
        paused = false;
        shutdownExecutor();
    }

    /**
     * Polling keeps running. Only the status check in each tick silences it.
     */
    public void pause() {
        paused = true;
        Log.d("XPlayer", "livePause: ");
        status.set(1);
    }

    /**
     * Unlike stop, this leaves the paused flag as it was.
     */
    public void release() {
        Log.d("XPlayer", "liveRelease: ");
        status.set(4);
        shutdownExecutor();
    }

    public void resume() {
        Log.d("XPlayer", "liveResume: ");
        status.set(2);
        paused = false;
    }

}
