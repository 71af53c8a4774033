/*
 * Holds process-wide start times on the elapsed-realtime clock. They are filled lazily from the
 * process start time on first use and served raw, converted to wall-clock time, or as time elapsed
 * since navigation start.
 */
package com.meituan.msc.modules.reporter.preformance;

import android.os.SystemClock;

import com.meituan.metrics.util.TimeUtil;
import com.meituan.msc.common.utils.TimeConverter;

public class NavigationTimeBase {
    public static long navigationStartTime;
    public static long processStartTime;

    public static void initialize() {
        // Zero means unset, so any value set earlier is kept; otherwise navigation start defaults
        // to process start.
        if (processStartTime == 0) {
            processStartTime = TimeUtil.processStartElapsedTimeMillis();
        }
        if (navigationStartTime == 0) {
            navigationStartTime = processStartTime;
        }
    }

    public static long getNavigationStartTime() {
        initialize();
        return navigationStartTime;
    }

    public static long getHostAppAttachTime() {
        initialize();
        return TimeConverter.toCurrentTimeMillis(navigationStartTime);
    }

    public static long getElapsedSinceNavigation() {
        initialize();
        // This is subtracted from elapsedRealtime, so navigationStartTime must be on that clock
        // for the difference to be milliseconds since navigation.
        return SystemClock.elapsedRealtime() - navigationStartTime;
    }
}
