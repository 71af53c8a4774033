package com.meituan.android.time;

/** Stand-in for the maker's network-time SDK: the source SntpClock asks for the time (a type only; see SntpClock). */
public class TimeSource {
}
