/*
 * Central logging helpers. Debug output goes to logcat only in offline builds, Logan logging
 * through KLLogger happens in all builds, and Raptor reporting happens only online. Also provides
 * a Logan upload of the current day's logs and exceptions thrown only in debug builds.
 */
package com.meituan.like.android.common.utils;

import android.util.Log;

import com.dianping.codelog.CodeLogger;
import com.dianping.networklog.Logan;
import com.rentenia.android.logger.KLLogger;
import com.meituan.android.time.SntpClock;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.api.Function0S;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public final class LogUtil {

    private static final String TAG = "WowDebug";

    private static final String LOGAN_BIZ_ID = "customer_report";

    public static void logDebug(String logContent) {
        if (EnvUtils.isOffline()) {
            Log.e(TAG, logContent);
        }
    }

    /**
     * The block is evaluated only offline, so its message is never built in online builds.
     */
    public static void logDebug(Function0S block) {
        if (EnvUtils.isOffline()) {
            Log.e(TAG, block.call());
        }
    }

    /**
     * Computed once at class initialisation from EnvUtils.isOffline().
     */
    public static final boolean ENABLE_RAPTOR_REPORT = !EnvUtils.isOffline();

    /**
     * Logan + Debug
     * @param tag 打印的Tag
     * @param log 要打印的日志内容（模板）
     * @param args 打印的实参
     */
    public static void reportLoganWithTag(String tag, String log, Object... args) {
        // KLLogger receives the template and args separately. Logcat gets buildMessageLog's text,
        // which appends the args as a list instead of filling them into the template.
        KLLogger.getInstance().debug(tag + ": " + log, args);
        if (EnvUtils.isOffline()) {
            Log.e(TAG, buildMessageLog(tag + ": " + log, args));
        }
    }

    /**
     * Raptor + Debug
     *
     * @param clazz 报错类
     * @param tag 打印的Tag
     * @param log 日志内容
     */
    public static void reportRaptor(Class clazz, String tag, String log) {
        if (ENABLE_RAPTOR_REPORT) {
            CodeLogger.report(clazz, tag, log);
        }
        // Logan logging happens whether or not Raptor reporting is enabled.
        reportLoganWithTag(tag, log);
    }

    /**
     * log中加入线程标识，方便debug
     */
    private static String buildMessageLog(String log, Object... args) {
        // For example, on the main thread with args (1, "a") this yields "【◎Thread: main】 Log：…
        // ，Args：[1, a]".
        return "【◎Thread: " + Thread.currentThread().getName() + "】 Log：" + log + " ，Args：" + Arrays.toString(args);
    }

    public static void uploadLogan() {
        // 上传Logan
        // 按日期指定要上传的日志
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date comes from SNTP-corrected time formatted in the default locale. Only that one
        // day's logs are requested, under the user's UUID.
        String dateStr = dateFormat.format(SntpClock.currentTimeMillis());
        // 获取用户uuid
        String uuid = CommonUtil.getUUID(MainApplication.getAppContext());
        Logan.s(new String[]{dateStr}, uuid, LOGAN_BIZ_ID);
    }

    /**
     * In non-debug builds both overloads do nothing, so callers must not rely on the throw to stop
     * execution.
     */
    public static void throwExceptionIfDebug(String errorMsg) {
        if (EnvUtils.isDebug()) {
            throw new RuntimeException(errorMsg);
        }
    }

    public static void throwExceptionIfDebug(Throwable t) {
        if (EnvUtils.isDebug()) {
            throw new RuntimeException(t);
        }
    }
}
