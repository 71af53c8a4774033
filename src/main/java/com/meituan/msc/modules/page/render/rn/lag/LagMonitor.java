/*
 * Detects long stalls on one Looper's thread and hands the listener a copy of the stack samples
 * taken while the stall lasted. In the first mode (state 0) it is registered as a Looper Printer:
 * a dispatch-start line arms checkTask, and a dispatch-end line cancels it. Once FrameMonitor
 * delivers a frame, doFrame sets state to 1, and from then on each frame restarts the window
 * through startChecking instead. checkTask samples the thread once per interval and reports at
 * most once per window, when elapsed time reaches lagThresholdMs. postStartMonitoring and
 * postStopMonitoring route through runOnLooperThread.
 */
package com.meituan.msc.modules.page.render.rn.lag;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.meituan.metrics.looper_logging.LooperLoggingManager;
import com.meituan.msc.modules.page.render.rn.fps.FrameMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LagMonitor implements Printer, FrameMonitor.FrameCallback {

    public final Looper looper;
    public final Thread thread;
    public final String threadName;
    public final LagListener listener;
    public final Handler handler;
    public final boolean enabled;
    public final long lagThresholdMs;
    public final long checkIntervalMs;
    public final int maxSamples;

    /**
     * Set by println and startChecking; when it is false, checkTask does nothing and is not
     * reposted.
     */
    public volatile boolean monitoring = false;
    /**
     * Elapsed-realtime mark of the window start; every lag duration is measured from it.
     */
    public volatile long startTime = 0L;
    /**
     * Counts checkTask runs in the current window; the first run clears reported.
     */
    public volatile int sampleCount;
    public final List<StackSample> samples = Collections.synchronizedList(new ArrayList<>());
    public boolean reported;
    /**
     * 0 until the first frame callback, then 1; selects which registration startMonitoring adds
     * and stopMonitoring removes.
     */
    public int state = 0;

    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Runs only while a window is open and FrameMonitor is running. With a threshold of
            // 3000 the interval is 1500, so the second run, about 3000 ms in, reports; after that
            // the task is not reposted for this window.
            if (monitoring && FrameMonitor.getInstance().isRunning()) {
                collectSample();

                sampleCount++;

                long duration = SystemClock.elapsedRealtime() - startTime;
                // reported is cleared only on a window's first run, so each window reports at most
                // once.
                if (sampleCount == 1) {
                    reported = false;
                }
                if (listener != null && !reported && duration >= lagThresholdMs && !samples.isEmpty()) {
                    // The listener gets a copy, so later clears of samples do not change its list.
                    listener.onLag(duration, threadName, new ArrayList<>(samples));
                    handler.removeCallbacks(this);
                    reported = true;
                }
                if (monitoring && !reported) {
                    handler.postDelayed(this, checkIntervalMs);
                }
            }
        }
    };

    public void postStartMonitoring() {
        runOnLooperThread(new Runnable() {
            @Override
            public void run() {
                startMonitoring();
            }
        });
    }

    public void postStopMonitoring() {
        runOnLooperThread(new Runnable() {
            @Override
            public void run() {
                stopMonitoring();
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // On the thread of the monitored looper, the stop runs at once while state is still 0 and
        // detaches the Printer; a posted stop runs after state is 1 and detaches the frame
        // callback instead.
        if (state == 0) {
            postStopMonitoring();
            state = 1;
        }
        // Every frame restarts the window, so a report needs lagThresholdMs to pass with no frame.
        startChecking();
    }

    public final void collectSample() {
        try {
            // 控制最大样本数量
            if (samples.size() >= maxSamples) {
                // Drops the newest sample before appending, so the list holds the first
                // maxSamples−1 samples plus the latest one.
                samples.remove(samples.size() - 1);
            }
            long timestamp = System.currentTimeMillis();
            StackTraceElement[] stackTrace = thread.getStackTrace();
            // An empty trace, as for a thread that has ended, is not stored.
            if (stackTrace.length > 0) {
                StackSample sample = new StackSample(timestamp, stackTrace);
                samples.add(sample);
            }
        } catch (Throwable e) {
            // Any failure empties the list, so later samples start fresh.
            samples.clear();
        }
    }

    public LagMonitor(int maxSamples, boolean enabled, long thresholdMs, Looper looper, LagListener listener) {
        this.listener = listener;
        this.lagThresholdMs = thresholdMs;
        // Half the threshold, but never under 1000 ms: 3000 gives 1500, and 1200 gives 1000.
        this.checkIntervalMs = Math.max(thresholdMs / 2, 1000);
        this.handler = new Handler(looper);
        this.looper = looper;
        this.thread = looper.getThread();
        this.threadName = thread.getName();
        this.enabled = enabled;
        this.maxSamples = maxSamples;
    }

    public final void startMonitoring() {
        if (state == 0) {
            LooperLoggingManager.getInstance().addPrinter(looper, this);
            FrameMonitor.getInstance().addFrameCallback(this);
        } else {
            FrameMonitor.getInstance().addFrameCallback(this);
            startChecking();
        }
    }

    @Override
    public void println(String s) {
        // Skipped when disabled or while a debugger is attached, where breakpoints stretch message
        // time.
        if (enabled && !Debug.isDebuggerConnected()) {
            if (s != null && s.length() > 0) {
                // '>' marks the start of a message dispatch, anything else its end
                monitoring = s.charAt(0) == '>';
                if (monitoring) {
                    startTime = SystemClock.elapsedRealtime();
                    samples.clear();
                    // Each new dispatch clears old samples and arms checkTask for this message.
                    handler.postDelayed(checkTask, checkIntervalMs);
                } else {
                    sampleCount = 0;
                    // The end of a message resets the count and cancels the pending check.
                    handler.removeCallbacks(checkTask);
                }
            }
        }
    }

    public final void runOnLooperThread(Runnable runnable) {
        Looper looper = Looper.myLooper();
        // Runs inline on the monitored thread and otherwise posts to it, so registration changes
        // happen on that thread.
        if (looper == this.looper) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public final void startChecking() {
        // Removes any pending check first, so only one checkTask is queued.
        handler.removeCallbacks(checkTask);
        samples.clear();
        sampleCount = 0;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(checkTask, checkIntervalMs);
        monitoring = true;
    }

    public final void stopMonitoring() {
        // In state 0 only the Printer is removed; in state 1 only the frame callback is removed.
        if (state == 0) {
            LooperLoggingManager.getInstance().removePrinter(looper, this);
        } else {
            FrameMonitor.getInstance().removeFrameCallback(this);
        }
    }
}
