package com.meituan.android.time;

import android.content.Context;

/**
 * Stand-in for the maker's network-time SDK. There is no time server here: syncing keeps the device clock, so the
 * clock reads the system time.
 */
public final class SntpClock {

    private static volatile long sOffsetMillis;

    private SntpClock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + sOffsetMillis;
    }

    public static void syncTime(Context context) {
        sOffsetMillis = 0;
    }
}
