package com.meituan.android.time;

/**
 * Stand-in for the maker's network-time SDK: the source SntpClock asks for the time. There is no time server here: a
 * sync reaches none, so it answers false and the clock keeps the device time.
 */
public class TimeSource {

    public boolean sync(String host, int timeoutMillis) {
        return false;
    }
}
