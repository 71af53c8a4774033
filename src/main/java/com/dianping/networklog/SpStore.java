/*
 * Holds one SharedPreferences per process, created lazily under LOCK, with a file name that
 * carries the process suffix outside the main process. putLong2, putBoolean2, getLong and
 * getBoolean share one time throttle, which each call that passes isCheckDue resets. Within an
 * interval, only the first read or write of any key goes through, and the rest return defaults or
 * do nothing. getEditor is not throttled.
 */
package com.dianping.networklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Logan 状态与日志序号的 SP 读写封装
 */
public final class SpStore {

    @VisibleForTesting
    public static volatile SharedPreferences prefs;
    // 同步锁
    public static final Object LOCK = new Object();
    // 上次检查时间
    public static AtomicLong lastCheckTime = new AtomicLong(System.currentTimeMillis());

    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }

        if (prefs == null) {
            synchronized (LOCK) {
                if (prefs == null) {
                    String suffix = ProcessInfo.getProcessSuffix(context);
                    // 非主进程使用带进程后缀的 SP 文件
                    String prefName = "bfe_logan" + (TextUtils.isEmpty(suffix) || "main".equals(suffix) ? "" : "." + suffix);
                    // A "main" or empty suffix gives "bfe_logan", and a "push" process gives
                    // "bfe_logan.push".
                    prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    /**
     * Both deprecated variants ignore the names and return the same per-process preferences.
     */
    @Deprecated
    public static SharedPreferences getPrefsByName(Context context, String name) {
        return getPrefs(context);

    }

    @Deprecated
    public static SharedPreferences getPrefsByNames(Context context, String name1, String name2) {
        return getPrefs(context);
    }

    public static void putLong2(Context context, String key, long value) {
        if (!isCheckDue() || context == null) {
            return;
        }

        SharedPreferences preferences = getPrefs(context);
        if (preferences == null) {
            return;
        }

        preferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        if (!isCheckDue() || context == null) {
            return;
        }

        SharedPreferences preferences = getPrefs(context);
        if (preferences == null) {
            return;
        }

        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences 基础操作需要判断时间间隔，控制操作频率
     * @return true - 达到可进行存储操作的间隔时间
     */
    @VisibleForTesting
    public static boolean isCheckDue() {
        // With a 1000 ms interval and the last pass at time t, a call at t+1000 is refused, while
        // one at t+1001 passes and moves the mark to the current time.
        boolean result = (System.currentTimeMillis() - lastCheckTime.get()) > LoganConfig.getSpWriteInterval();
        if (result) {
            lastCheckTime.compareAndSet(lastCheckTime.get(), System.currentTimeMillis());
        }
        return result;
    }

    /**
     * 读取 long 类型的参数
     * @param context Context参数
     * @param key key值
     * @return 读取到的值，未读取时为 0
     */
    public static long getLong(Context context, String key) {
        // A throttled read returns 0, the same value as a missing key, so callers cannot tell the
        // two apart.
        if (!isCheckDue() || context == null) {
            return 0;
        }
        SharedPreferences preferences = SpStore.getPrefs(context);
        if (preferences == null) {
            return 0;
        }
        return preferences.getLong(key, 0);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return null;
        }
        return prefs.edit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (!isCheckDue() || context == null) {
            return defaultValue;
        }
        SharedPreferences preferences = getPrefs(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }


}
