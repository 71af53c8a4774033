/*
 * Both bounds come from today's local midnight: the start steps the calendar back one day, and the
 * end is midnight minus one millisecond.
 */
package com.meituan.android.cipstorage.utils;

import java.util.Calendar;

/**
 * Bounds of yesterday in local time, in milliseconds: its first and its last millisecond.
 */
public class DateUtils {

    public static long getYesterdayStartMillis() {
        Calendar calendar = todayStart();
        // Calendar steps back by a calendar day, so across a clock change yesterday spans 23 or 25
        // hours, not 24.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    public static long getYesterdayEndMillis() {
        return todayStart().getTimeInMillis() - 1;
    }

    private static Calendar todayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
