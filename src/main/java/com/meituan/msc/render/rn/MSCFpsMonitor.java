/*
 * Measures average frame rates on three threads (UI, JS and native modules) and reports them with
 * separate figures for scrolling. Each FpsCounter registers a Choreographer frame callback on the
 * thread where its start runs, accumulates frame intervals and reports lag when a gap exceeds the
 * configured threshold. A scheduled executor calls sampleAll every second, turning each counter's
 * interval sums into one FPS sample and resetting the sums. A scroll listener on the activity's
 * decor view sets the shared scrolling flag. stop reports the averages of all samples and clears
 * them; start and stop are guarded by running so each only takes effect once per cycle.
 */
package com.meituan.msc.render.rn;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.modules.page.render.rn.MSCFpsHornConfig;
import com.meituan.msc.modules.page.render.rn.MSCLagTracker;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MSCFpsMonitor {
    /**
     * Read by frame callbacks on three different threads; doFrame stops reposting itself once this
     * is false.
     */
    public volatile boolean running = false;
    // 是否在滚动
    public boolean scrolling = false;
    // 滚动是否结束
    public boolean scrollEnded;
    public final float refreshRate;
    public final FpsCounter uiFps;
    public final FpsCounter jsFps;
    public final FpsCounter shadowFps;
    public final ReportListener reportListener;
    public final Handler handler;
    public final ReactContext reactContext;
    public final FpsScrollChangeListener scrollListener;
    public ScheduledExecutorService recalcExecutor;
    public ScheduledFuture<?> recalcTask;
    private final Runnable addScrollListenerTask = new Runnable() {
        @Override
        public void run() {
            addScrollListener(reactContext.getCurrentActivity());
        }
    };

    public interface ReportListener {
        void reportFPS(
                double defaultFPS,
                double defaultScrollFPS,
                double jsFps,
                double jsScrollFPS,
                double shadowFps,
                double shadowScrollFPS
        );

        void reportLag(boolean isScrolling, String pageUrl, ArrayList<String>
                stackTrace);
    }

    /**
     * The refresh rate caps every FPS value; it falls back to 60 when there is no activity, window
     * manager or display, or when the display reports a value of zero or less.
     */
    public MSCFpsMonitor(ReactContext reactContext, ReportListener reportListener) {
        this.uiFps = new FpsCounter("ui");
        this.jsFps = new FpsCounter("js");
        this.shadowFps = new FpsCounter("shadow");
        this.scrollListener = new FpsScrollChangeListener();
        this.reactContext = reactContext;
        this.reportListener = reportListener;
        this.handler = new Handler(Looper.getMainLooper());
        float r = -1;

        Activity currentActivity = reactContext != null ? reactContext.getCurrentActivity() : null;
        if (currentActivity != null) {
            WindowManager wm = currentActivity.getWindowManager();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    r = display.getRefreshRate();
                }
            }
        }
        if (r <= 0) {
            r = 60.0f;
        }
        this.refreshRate = r;
    }

    /**
     * Each counter belongs to the thread that calls its start, because Choreographer.getInstance
     * returns the calling thread's own instance.
     */
    public class FpsCounter implements Choreographer.FrameCallback {
        public final String name;
        public final List<Double> frameRates = new CopyOnWriteArrayList<>();
        public final List<Double> scrollFrameRates = new CopyOnWriteArrayList<>();
        public volatile Choreographer choreographer = null;
        public final MSCLagTracker lagTracker = new MSCLagTracker();

        public long lastFrameNanos = 0;
        public long totalFrameNanos = 0;
        public int frameCount = 0;
        // 滚动状态时统计
        public int scrollFrameCount = 0;
        public long scrollTotalNanos = 0;

        public FpsCounter(String name) {
            this.name = name;
        }

        /**
         * Ignores non-positive values, and returns -1 when none remain. For example, [50, -1, 58]
         * averages to 54.
         */
        public double average(List<Double> values) {
            double sum = 0;
            int count = 0;
            for (double v : values) {
                if (v > 0) {
                    sum += v;
                    count++;
                }
            }
            if (count == 0) {
                return -1;
            }
            return sum / count;
        }

        /**
         * Runs on the recalc executor thread; synchronization with doFrame keeps the counters from
         * being reset in the middle of a frame update.
         */
        public synchronized void recordSample() {
            double current = computeFps();
            if (current > 0) {
                frameRates.add(current);
            }
            current = computeScrollFps();
            if (current > 0) {
                scrollFrameRates.add(current);
            }
            resetCounters();
        }

        public void clearSamples() {
            frameRates.clear();
            scrollFrameRates.clear();
        }

        @Override
        public synchronized void doFrame(long frameTimeNanos) {
            // The first frame after a reset only records its timestamp, because there is no
            // earlier frame to measure a gap from. Since recordSample resets every second, the
            // first interval of each window is dropped.
            if (running && reactContext != null) {
                if (lastFrameNanos != 0) {
                    // Example: with a threshold of 100 ms, a 150 ms gap between frames reports the
                    // stacks the tracker gathered, tagged with this counter's name and the current
                    // scrolling state.
                    if ((frameTimeNanos - lastFrameNanos) > MSCFpsHornConfig.getInstance().getFrameLagThresholdNanos()) {
                        ArrayList<String> stackTraceSamples = lagTracker.getStackTraces();
                        reportListener.reportLag(scrolling, name, stackTraceSamples);
                    }
                    totalFrameNanos += frameTimeNanos - lastFrameNanos;
                    frameCount++;

                    if (scrolling) {
                        scrollTotalNanos += (frameTimeNanos - lastFrameNanos);
                        scrollFrameCount++;
                    }
                }
                lastFrameNanos = frameTimeNanos;
                // The tracker is reset and re-armed with the configured delay on every frame, so
                // its stacks cover the time since the most recent frame.
                lagTracker.reset();
                lagTracker.scheduleSample(MSCFpsHornConfig.getInstance().getStackSampleDelay());
                choreographer.postFrameCallback(this);
            }
        }

        public double computeFps() {
            if (frameCount > 0 && totalFrameNanos > 0) {
                // Example: 55 frames over 1,000,000,000 ns gives 55 fps; 130 frames over the same
                // time on a 120 Hz display would give 130, which is capped to 120.
                double current = 1_000_000_000.0 * frameCount / totalFrameNanos; // 1秒内平均帧率
                if (current > refreshRate) {
                    current = refreshRate;
                }
                return current;
            }
            return -1;
        }

        public double computeScrollFps() {
            // Returns -1 until a scroll has ended, and also when no frames were counted while
            // scrolling.
            if (scrollEnded && scrollFrameCount > 0 && scrollTotalNanos > 0) {
                double current = 1_000_000_000.0 * scrollFrameCount / scrollTotalNanos;
                if (current > refreshRate) {
                    current = refreshRate;
                }
                return current;
            }
            return -1;
        }

        public synchronized void resetCounters() {
            lastFrameNanos = 0;
            totalFrameNanos = 0;
            frameCount = 0;
            scrollFrameCount = 0;
            scrollTotalNanos = 0;
        }

        /**
         * The first callback is delayed by 1000 ms, so counting begins roughly when the first
         * sampleAll runs.
         */
        public void start() {
            resetCounters();
            choreographer = Choreographer.getInstance();
            choreographer.postFrameCallbackDelayed(this, 1000);
        }

        public double getFps() {
            return average(frameRates);
        }

        public double getScrollFps() {
            return average(scrollFrameRates);
        }

        /**
         * Stops only the lag tracker; frame callbacks end on their own once running is false.
         */
        public void stop() {
            lagTracker.stop();
        }
    }

    /**
     * Each call turns one second's accumulated intervals into at most one FPS sample per counter,
     * then clears the sums.
     */
    public final void sampleAll() {
        uiFps.recordSample();
        jsFps.recordSample();
        shadowFps.recordSample();
    }

    // 清空所有采样
    public final void clearAll() {
        uiFps.clearSamples();
        jsFps.clearSamples();
        shadowFps.clearSamples();
    }

    /**
     * Nothing is reported when there is no current activity or listener; a counter with no samples
     * reports -1.
     */
    public final void reportAll() {
        double defaultFps;
        double scrollFps;
        double jsFps;
        double jsScrollFps;
        double shadowFps;
        double shadowScrollFps;

        if (reactContext != null && reactContext.getCurrentActivity() != null) {
            if (reportListener != null) {
                defaultFps = uiFps.getFps();
                scrollFps = uiFps.getScrollFps();
                jsFps = this.jsFps.getFps();
                jsScrollFps = this.jsFps.getScrollFps();
                shadowFps = this.shadowFps.getFps();
                shadowScrollFps = this.shadowFps.getScrollFps();

                reportListener.reportFPS(
                        defaultFps,
                        scrollFps,
                        jsFps,
                        jsScrollFps,
                        shadowFps,
                        shadowScrollFps
                );
            }
        }
    }

    public class FpsScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

        private FpsScrollChangeListener() {
        }

        /**
         * Each scroll event cancels the pending stop and re-posts it, so scrolling turns false 80
         * ms after the last event. For example, events at 0, 50 and 100 ms end the scroll at 180
         * ms.
         */
        private void setScrolling() {
            handler.removeCallbacks(scrollStopped);
            if (!scrolling) {
                scrolling = true;
            }
            handler.postDelayed(scrollStopped, 80);
        }

        @Override
        public void onScrollChanged() {
            setScrolling();
        }

        private final Runnable scrollStopped = new Runnable() {
            @Override
            public void run() {
                scrolling = false;
                scrollEnded = true;
            }
        };
    }

    /**
     * Errors from the view tree observer are swallowed, so a failed registration leaves scroll FPS
     * at -1.
     */
    public final void addScrollListener(Activity currentActivity) {
        if (currentActivity == null) {
            return;
        }
        Window window = currentActivity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            try {
                decorView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            } catch (Exception ignored) {
            }
        }
    }

    public final void removeScrollListener(Activity currentActivity) {
        if (currentActivity == null) {
            return;
        }
        Window window = currentActivity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            try {
                decorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The JS and native-modules counters are started on their own queue threads so each one binds
     * the Choreographer of that thread. Sampling begins after 1000 ms and repeats every 1000 ms,
     * and the scroll listener is attached 1000 ms after start on the main handler.
     */
    public void start() {
        if (!running && reactContext != null) {
            running = true;
            scrollEnded = false;
            // back with Choreographer
            uiFps.start();
            reactContext.runOnJSQueueThread(new Runnable() {
                @Override
                public void run() {
                    jsFps.start();
                }
            });
            reactContext.runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    shadowFps.start();
                }
            });
            recalcExecutor = Jarvis.newSingleThreadScheduledExecutor("recalculateThread");
            recalcTask = recalcExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sampleAll();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
            handler.postDelayed(addScrollListenerTask, 1000);

        }
    }

    /**
     * Order matters: sampling is cancelled before reporting so no late sample changes the
     * averages, reportAll must run before clearAll, and running is cleared last.
     */
    public void stop() {
        if (running && reactContext != null) {
            recalcTask.cancel(true);
            recalcExecutor.shutdown();

            uiFps.stop();
            jsFps.stop();
            shadowFps.stop();
            handler.removeCallbacks(addScrollListenerTask);
            removeScrollListener(reactContext.getCurrentActivity());
            reportAll();
            clearAll();
            running = false;
        }
    }

}
