/*
 * Formats timestamps for chat and message lists and computes day boundaries, all through Calendar
 * in the default time zone. The two list formatters compare the timestamp with SNTP-corrected now
 * from SntpClock by year and day-of-year, choosing among time, "昨天", weekday, month-day or full
 * date. getDateFormat uses the device clock instead, plus optional i18n-service output and
 * locale-aware resources. Methods share no state, and each call creates its own SimpleDateFormat
 * instances.
 */
package com.meituan.like.android.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.time.SntpClock;
import com.meituan.like.android.R;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.locale.LocaleManager;
import com.sankuai.xm.base.util.locale.II18n;
import com.sankuai.xm.base.util.locale.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 大象对时间的处理接口
 * 相关类：
 *  1. com.meituan.android.time.SntpClock 用于获取SNTP校准时间
 */
public class TimeUtils {

    /**
     * 返回指定时间是否为同一天
     *
     * @param tick1 时间1
     * @param tick2 时间2
     * @return true表示为同一天；否则不是同一天。
     */
    public static boolean areSameDay(long tick1, long tick2) {
        // Both calendars use the default zone, so "same day" means the same local date.
        Calendar day1 = Calendar.getInstance();
        Calendar day2 = Calendar.getInstance();
        day1.setTimeInMillis(tick1);
        day2.setTimeInMillis(tick2);
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.DATE) == day2.get(Calendar.DATE);
    }

    /**
     * 获取会话列表中显示的时间格式，以SNTP时间为基准系统显示的时间统一为以下格式，按照以下规则进行转换：
     * <p>1.当天的消息直接显示小时分钟(如18:00)；</p>
     * <p>2.昨天的消息显示昨天 + 小时分钟(如 昨天 18:00)；</p>
     * <p>3.一周内 显示星期 (如 星期三)；</p>
     * <p>4.一周以上 显示日期 (如 7月30日)；</p>
     * <p>5.跨年 显示年份 (如 2017年7月21日)</p>
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateForChatListItem(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }
        try{
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(SntpClock.currentTimeMillis());
            Calendar calendarSent = Calendar.getInstance();
            calendarSent.setTimeInMillis(timestamp);
            int yearNow = calendarNow.get(Calendar.YEAR);
            int dayofyearNow = calendarNow.get(Calendar.DAY_OF_YEAR);
            int yearSent = calendarSent.get(Calendar.YEAR);
            int dayofyearSent = calendarSent.get(Calendar.DAY_OF_YEAR);
            //分别定义输出时间、月日、年月日
            SimpleDateFormat dfHourMinute = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dfMonthDay = new SimpleDateFormat("M月d日");
            SimpleDateFormat dfYearMonthDay = new SimpleDateFormat("yyyy年M月d日");
            //同一年的消息
            if (yearNow == yearSent) {
                // A difference of zero or less covers today and any later timestamp in the same
                // year, all shown as hour:minute.
                if (dayofyearNow - dayofyearSent <= 0) { // 当天消息
                    return dfHourMinute.format(calendarSent.getTime());
                } else if (dayofyearNow - dayofyearSent == 1) { // 翻一天，昨天
                    return "昨天 " + dfHourMinute.format(calendarSent.getTime());
                } else if (dayofyearNow - dayofyearSent <= 7) { // 一周内，显示星期
                    String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekDays
                    // starting at "日".
                    int w = calendarSent.get(Calendar.DAY_OF_WEEK) - 1;
                    return "星期" + weekDays[w];
                } else {
                    return dfMonthDay.format(calendarSent.getTime());
                }
            } else {
                return dfYearMonthDay.format(new Date(timestamp));
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to the empty string.
            LogUtil.reportLoganWithTag("TimeUtils","getDateForChatListItem error",e);
        }

        return "";
    }

    /**
     * 获取消息列表中消息时间的显示格式，以SNTP时间为基准：
     * <p>1.当天显示小时分钟(如18:00)；</p>
     * <p>2.昨天显示昨天 + 小时分钟(如 昨天 18:00)；</p>
     * <p>3.一周内显示星期 + 小时分钟(如 星期三 18:00)；</p>
     * <p>4.一周以上显示日期 + 小时分钟(如 7月30日 18:00)；</p>
     * <p>5.跨年显示年份 (如 2017年7月21日 18:00)</p>
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeForMsgItem(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(SntpClock.currentTimeMillis());
        Calendar calendarSent = Calendar.getInstance();
        calendarSent.setTimeInMillis(timestamp);
        // hour:minute is computed once and appended in every branch.
        String hourMinute = new SimpleDateFormat("HH:mm").format(calendarSent.getTime());
        // The year test comes first, so a message from another year always gets the full date,
        // even when it is only a day old.
        if (calendarNow.get(Calendar.YEAR) != calendarSent.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy年M月d日").format(calendarSent.getTime()) + " " + hourMinute;
        }
        int days = calendarNow.get(Calendar.DAY_OF_YEAR) - calendarSent.get(Calendar.DAY_OF_YEAR);
        if (days <= 0) {
            return hourMinute;
        } else if (days == 1) {
            return "昨天 " + hourMinute;
        } else if (days <= 7) {
            String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
            return "星期" + weekDays[calendarSent.get(Calendar.DAY_OF_WEEK) - 1] + " " + hourMinute;
        }
        return new SimpleDateFormat("M月d日").format(calendarSent.getTime()) + " " + hourMinute;
    }

    /**
     * 根据传入的时间戳，定制日期格式。
     * 基础格式为 yyyy-MM-dd HH:mm，非简体中文环境优先使用国际化服务的格式。
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateFormat(Context context, long time) {
        II18n i18n = ServiceManager.getService(II18n.class);
        // The i18n service result is used only for locales other than simplified Chinese, and only
        // when non-empty; otherwise the fixed pattern below is used.
        if (i18n != null && !isSimplifiedChineseLocale(i18n.getLocale())) {
            String result = i18n.formatTime(time);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        Locale locale = LocaleManager.getInstance(context).getLocale();
        // FOLLOW_SYSTEM_LOCALE is resolved to the locale of the current resources configuration.
        if (locale != null && locale.equals(LocaleManager.FOLLOW_SYSTEM_LOCALE)) {
            locale = LocaleUtils.getLocale(context.getResources().getConfiguration());
        }
        SimpleDateFormat sdf;
        if (locale != null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        java.util.Date date = new java.util.Date(time);
        // timeText has the form yyyy-MM-dd HH:mm, so substring(11) keeps "HH:mm" and substring(5)
        // keeps "MM-dd HH:mm"; these offsets rely on that fixed-width pattern.
        String timeText = sdf.format(date);
        java.util.Date currentTime = new java.util.Date(System.currentTimeMillis());

        Calendar cal = Calendar.getInstance();

        Calendar todayCal = Calendar.getInstance();

        // Midnight six days ago starts the recent window; a DATE value below 1 rolls back into the
        // previous month because Calendar is lenient. Milliseconds are left as those of now.
        Calendar sevenDayCal = Calendar.getInstance();
        sevenDayCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        sevenDayCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        sevenDayCal.set(Calendar.DATE, cal.get(Calendar.DATE) - 6);
        sevenDayCal.set(Calendar.HOUR_OF_DAY, 0);
        sevenDayCal.set(Calendar.MINUTE, 0);
        sevenDayCal.set(Calendar.SECOND, 0);

        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        yesterdayCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        yesterdayCal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        yesterdayCal.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayCal.set(Calendar.MINUTE, 0);
        yesterdayCal.set(Calendar.SECOND, 0);

        // cal is reused: up to here it supplied today's date fields for the two window calendars,
        // and from here it holds the target time.
        cal.setTime(date);

        if (cal.after(sevenDayCal)) {
            // Inside the window only day-of-month is compared with today, so a matching day number
            // is shown as today.
            if (cal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH)) {
                timeText = timeText.substring(11);
            } else if (cal.before(todayCal) && cal.after(yesterdayCal)) {
                timeText = context.getString(R.string.xm_sdk_msg_yesterday) + " " + timeText.substring(11);
            } else {
                String[] weekNames = context.getResources().getStringArray(R.array.xm_sdk_msg_week);
                // DAY_OF_WEEK is 1 to 7, so day is 0 to 6 and indexes the week-name array from
                // Sunday.
                int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
                if (day < 0) {
                    day = 0;
                }
                timeText = weekNames[day] + " " + timeText.substring(11);
            }
        } else if (date.getYear() == currentTime.getYear()) {
            timeText = timeText.substring(5);
        }

        return timeText;
    }


    /**
     * 获取次日0点的时间戳
     */
    public static long getNextDayTimestamp(long currentTimeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeStamp);
        // add rolls over month and year ends before the time fields are zeroed to local midnight;
        // e.g. 23:59 on a month's last day gives 00:00 on the first of the next month.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Matches only Locale.CHINESE and Locale.SIMPLIFIED_CHINESE exactly; other variants such as
     * zh_TW count as not simplified Chinese.
     */
    private static boolean isSimplifiedChineseLocale(Locale locale) {
        return locale != null && (locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE));
    }
}
