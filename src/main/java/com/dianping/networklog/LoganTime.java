/*
 * Converts between timestamps and the yyyy-MM-dd strings used as log file names, in the device's
 * default time zone. Each thread gets its own SimpleDateFormat through the ThreadLocal, because a
 * single instance is not safe to share between threads. currentTime is the clock every other
 * calculation here uses: system time in debug mode and SntpClock otherwise. Parsing and formatting
 * failures give 0 or "" instead of throwing.
 */
package com.dianping.networklog;

import android.annotation.SuppressLint;

import com.meituan.android.time.SntpClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoganTime {

    // 日期文件名使用的时间格式
    public static final ThreadLocal<DateFormat> DATE_FORMAT_HOLDER = new ThreadLocal<>();

    @SuppressLint("SimpleDateFormat")
    public static DateFormat getDateFormat() {
        DateFormat dateFormat = DATE_FORMAT_HOLDER.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            DATE_FORMAT_HOLDER.set(dateFormat);
        }
        return dateFormat;
    }

    /**
     * 将标准格式的日期转换为时间戳
     * @return 以毫秒为单位的时间戳，解析失败时为 0
     */
    public static long parseDate(String dateStr) {
        try {
            // 获取的日期是本地时间0点时系统时间
            Date result = getDateFormat().parse(dateStr);

            if (result != null) {
                // The result is local midnight of the parsed date, in epoch milliseconds.
                return result.getTime();
            }
        } catch (Exception ignored) {

        }

        // deleteExpired treats this 0 as older than any cutoff, and scanLogFiles groups it as its
        // own day.
        return 0;
    }

    /**
     * 获取表示今天日期的字符串
     * @return 表示今天日期的字符串
     */
    public static String getTodayString() {
        long timeStamp = LoganTime.currentTime();
        DateFormat dateFormat = getDateFormat();

        String currentFileName;
        try {
            // 通过SimpleDataFormat将Mill转为yyyy-MM-dd (timeMill 转为本地标准时间字符串)
            currentFileName = dateFormat.format(new Date(timeStamp));
        } catch (Exception ignored) {
            currentFileName = "";
        }
        return currentFileName;
    }

    /**
     * 返回本地时间戳转换的日期字符串
     * @return 本地时间戳转换的日期字符串
     */
    public static String formatDate(long timeMill) {
        String dateString = "";
        try {
            dateString = getDateFormat().format(new Date(timeMill));
        } catch (Exception ignored) {

        }

        return dateString;
    }

    /**
     * 获取Logan认为的当前时间。
     * <p>调试模式下使用系统时间，否则使用 SntpClock 的时间。</p>
     * @return 毫秒为单位的时间戳
     */
    public static long currentTime() {
        return Logan.getDebug() ?
                System.currentTimeMillis() : SntpClock.currentTimeMillis();
    }

    /**
     * 获取今天的开始时间
     * @return 今天开始时间戳
     */
    public static long getTodayStartTime() {
        long timeStamp = LoganTime.currentTime();
        DateFormat dateFormat = getDateFormat();

        long startTime;
        try {
            // Formatting to the date string and parsing it back drops the time of day, so any
            // moment from 00:00 to 23:59 local maps to that day's 00:00.
            String fileName = dateFormat.format(new Date(timeStamp));
            startTime = dateFormat.parse(fileName).getTime();
        } catch (Exception ignored) {
            startTime = 0;
        }

        return startTime;
    }

}
