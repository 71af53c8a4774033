package com.meituan.msc.common.utils;

import android.os.SystemClock;

/**
 * Converts between the elapsed-realtime clock and the wall clock.
 */
public class TimeConverter {
    public static long toCurrentTimeMillis(long elapsedRealtime) {
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }
}
