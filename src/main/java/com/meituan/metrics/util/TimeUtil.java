/*
 * Clock helpers: the process start on the elapsed-realtime clock, the wall-clock time now, and
 * date or date-time strings in fixed US-locale patterns in the device's default time zone.
 */
package com.meituan.metrics.util;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 指标 SDK 时间工具
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 进程启动时的 elapsedRealtime（毫秒）
     */
    public static long processStartElapsedTimeMillis() {
        // Below API 24 this returns the elapsed time of the call itself, which is at or after the
        // real process start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Process.getStartElapsedRealtime();
        }
        return SystemClock.elapsedRealtime();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 当天日期，如 2024-05-01
     */
    public static String currentSysDate() {
        // A SimpleDateFormat instance is not thread-safe, and building one per call means
        // concurrent callers never share one.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }
}
