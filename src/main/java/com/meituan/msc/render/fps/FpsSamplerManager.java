/*
 * Manages frame-rate samplers and lag monitors for up to three loopers, held side by side in two
 * arrays indexed 0 for the main (UI) looper, 1 for the JS looper and 2 for the native-modules
 * looper. The start methods fill one slot in each array for their looper. attachView then starts
 * every filled sampler on a view and posts the start of every filled lag monitor, while detachView
 * and pause stop them again. Lag reports go to the listener with the scrolling state of the
 * sampler in the same slot. Touch events reach every sampler through onUserInteract so they can
 * track interaction.
 */
package com.meituan.msc.render.fps;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.modules.page.render.rn.FPSLagReportListener;
import com.meituan.msc.modules.page.render.rn.MSCFpsHornConfig;
import com.meituan.msc.modules.page.render.rn.fps.FPSReportListener;
import com.meituan.msc.modules.page.render.rn.fps.MSCMetricsFpsSamplerImpl;
import com.meituan.msc.modules.page.render.rn.lag.LagListener;
import com.meituan.msc.modules.page.render.rn.lag.LagMonitor;
import com.meituan.msc.modules.page.render.rn.lag.LagReportFormatter;
import com.meituan.msc.modules.page.render.rn.lag.LagReportListener;
import com.meituan.msc.modules.page.render.rn.lag.StackSample;
import com.meituan.msc.views.MSCRNView;

import java.util.ArrayList;
import java.util.List;

public class FpsSamplerManager implements MSCRNView.IUserInteractListener {

    // index 0: ui, 1: js, 2: native modules
    public final MSCMetricsFpsSamplerImpl[] samplers = new MSCMetricsFpsSamplerImpl[3];
    /**
     * Same indexing as samplers; a slot stays null when its looper was unavailable, so every loop
     * below skips nulls.
     */
    public final LagMonitor[] lagMonitors = new LagMonitor[3];

    /**
     * pause calls the samplers' pause rather than stopSampling as detachView does, but stops the
     * lag monitors the same way.
     */
    public void pause() {
        for (MSCMetricsFpsSamplerImpl sampler : samplers) {
            if (sampler != null) {
                sampler.pause();
            }
        }
        for (LagMonitor lagMonitor : lagMonitors) {
            if (lagMonitor != null) {
                lagMonitor.postStopMonitoring();
            }
        }
    }

    /**
     * Overwrites any sampler already in the slot without stopping it, so a second start for the
     * same index replaces the first.
     */
    public final synchronized void createSampler(Context ctx, Looper looper, FPSReportListener fpsListener, int index) {
        samplers[index] = new MSCMetricsFpsSamplerImpl(ctx, looper, fpsListener);
    }

    /**
     * When the JS looper is null both slots at index 1 stay as they were and nothing is monitored
     * for JS.
     */
    public synchronized void startJsFps(ReactContext reactContext, FPSLagReportListener listener) {
        Looper looper = reactContext.getJSLooper();
        if (looper != null) {
            createSampler(reactContext, looper, listener, 1);
            createLagMonitor(looper, listener, 1);
        }
    }

    /**
     * Config values are read once here, so a monitor keeps the depth, threshold, profiling flag
     * and interval it was built with even if the config changes later.
     */
    public final synchronized void createLagMonitor(Looper looper, LagReportListener listener, int index) {
        final int maxStackDepth = MSCFpsHornConfig.getInstance().getMaxStackDepth();
        final int lagThreshold = MSCFpsHornConfig.getInstance().getLagThreshold();
        final boolean enableLagProfiling = MSCFpsHornConfig.getInstance().isLagProfilingEnabled();
        final long checkInterval = MSCFpsHornConfig.getInstance().getCheckInterval();
        final LagListener actualListener = new LagListener() {
            @Override
            public void onLag(long lagTimeMillis, String scope, List<StackSample> samples) {
                ArrayList<String> stackTrace = LagReportFormatter.formatSamples(samples, maxStackDepth);
                // Looks up samplers[index] when the lag fires, not when the monitor is built, so
                // it pairs the lag with whatever sampler occupies that slot at report time.
                listener.reportLag(samplers[index].isScrolling(), scope, stackTrace);
            }
        };
        final LagMonitor lagMonitor = new LagMonitor(lagThreshold, enableLagProfiling, checkInterval, looper, actualListener);
        lagMonitors[index] = lagMonitor;
    }

    public synchronized void startNativeFps(ReactContext reactContext, FPSLagReportListener listener) {
        Looper looper = reactContext.getNativeModulesLooper();
        if (looper != null) {
            createSampler(reactContext, looper, listener, 2);
            createLagMonitor(looper, listener, 2);
        }
    }

    /**
     * The main looper always exists, so unlike the JS and native variants this always fills slot
     * 0.
     */
    public synchronized void startUiFps(Context context, FPSLagReportListener listener) {
        Looper looper = Looper.getMainLooper();
        createSampler(context, looper, listener, 0);
        createLagMonitor(looper, listener, 0);
    }

    /**
     * Start order is samplers first, then the lag monitors; monitoring starts asynchronously
     * through postStartMonitoring.
     */
    public void attachView(View view) {
        for (MSCMetricsFpsSamplerImpl sampler : samplers) {
            if (sampler != null) {
                sampler.startSampling(view);
            }
        }
        for (LagMonitor lagMonitor : lagMonitors) {
            if (lagMonitor != null) {
                lagMonitor.postStartMonitoring();
            }
        }
    }

    public void detachView(View view) {
        for (MSCMetricsFpsSamplerImpl sampler : samplers) {
            if (sampler != null) {
                sampler.stopSampling(view);
            }
        }
        for (LagMonitor lagMonitor : lagMonitors) {
            if (lagMonitor != null) {
                lagMonitor.postStopMonitoring();
            }
        }
    }

    /**
     * Only samplers receive touch events; lag monitors get no interaction input.
     */
    @Override
    public void onUserInteract(MotionEvent event) {
        for (MSCMetricsFpsSamplerImpl sampler : samplers) {
            if (sampler != null) {
                sampler.onUserInteract(event);
            }
        }
    }
}
