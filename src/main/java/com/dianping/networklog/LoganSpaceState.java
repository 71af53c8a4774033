/*
 * Keeps three in-memory maps of space state: oversize flags by resolved type, day-start times by
 * key, and custom times by key. Single updates are mirrored into SharedPreferences through
 * SpStore. Single reads and writes go through SpStore's time throttle, so any one of them can be
 * skipped, while saveAll writes every entry through an unthrottled editor. Types are resolved
 * before use, so every unconfigured positive type shares space 99.
 */
package com.dianping.networklog;

import android.content.SharedPreferences;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志各种空间（包括默认和新空间）大小统一状态管理，并同步到 SP 中。
 *
 */
public class LoganSpaceState {

    // 缓存空间超限状态
    public static final ConcurrentHashMap<Integer, Boolean> overSizeStates = new ConcurrentHashMap<>();
    // 按 key 记录的当天开始时间
    public static final ConcurrentHashMap<String, Long> lastWriteTimes = new ConcurrentHashMap<>();
    // 空间自定义时间状态
    public static final ConcurrentHashMap<String, Long> customTimes = new ConcurrentHashMap<>();

    public static boolean hasCustomTime(String key) {
        return customTimes.containsKey(key);
    }

    public static long getCustomTime(String key) {
        return hasCustomTime(key) ? customTimes.get(key) : 0;
    }

    public static void checkOverSizeOnStart() {
        if (!isContextReady() || !LoganConfig.isStateCacheEnabled()) {
            return;
        }
        checkOverSize(99);
    }

    public static void checkOverSize(int logType) {
        if (!isContextReady() || !LoganConfig.isStateCacheEnabled()) {
            return;
        }
        // A missing key, or a read skipped by the throttle, yields the default true, which marks
        // the space over size.
        boolean value = SpStore.getBoolean(Logan.getContext(), overSizeKey(logType), true);
        overSizeStates.put(logType, value);
    }

    public static boolean isContextReady() {
        return Logan.getContext() != null;
    }

    /**
     * The type is resolved before use, so setting type 7 without a config updates space 99.
     */
    public static void setOverSize(int logType, boolean overSize) {
        int type = resolveType(logType);
        overSizeStates.put(type, overSize);
        if (isContextReady()) {
            SpStore.putBoolean2(Logan.getContext(), overSizeKey(type), overSize);
        }

        // 同步保存当前写入序号
        LogIndex.saveIndex();
    }

    public static void saveWriteTime(String key, long time) {
        lastWriteTimes.put(key, time);
        if (isContextReady()) {
            SpStore.putLong2(Logan.getContext(), key, time);
        }
    }

    public static void saveCustomTime(String key, long time) {
        customTimes.put(key, time);
        if (isContextReady()) {
            SpStore.putLong2(Logan.getContext(), key, time);
        }
    }

    /**
     * 比较并更新时间戳，只在主进程中生效
     *
     * @return true 表示更新了时间戳
     */
    public static boolean checkAndUpdateTime(String key) {
        boolean result = false;

        // Processes other than the main one always get false and update nothing.
        if (!ProcessInfo.isMainProcess(Logan.getContext())) {
            return result;
        }

        // The stored day start is loaded once per key per process. A throttled read stores 0,
        // which counts below as a different day.
        if (isContextReady() && !lastWriteTimes.containsKey(key) && LoganConfig.isStateCacheEnabled()) {
            // 进程重启后从缓存中读取
            lastWriteTimes.put(key, SpStore.getLong(Logan.getContext(), key));
        }

        // 当前零点所归属天的开始时间
        long todayStartTime = LoganTime.getTodayStartTime();
        long originalStartTime = lastWriteTimes.containsKey(key) ? lastWriteTimes.get(key) : 0;
        // Any difference counts, including a clock moved backwards. After a true result, today's
        // start is saved, so later calls on the same day return false.
        if (todayStartTime - originalStartTime != 0) {
            result = true;
        }

        if (result) {
            saveWriteTime(key, todayStartTime);
        }
        return result;
    }

    /**
     * @param logType 输入日志类型，可能是未配置定制化的日志类型
     * @return 小于 1 的类型原样返回，否则为已经配置定制化的LogType，或 99
     */
    public static int resolveType(int logType) {
        if (logType < 1) {
            return logType;
        }
        // 未配置定制化的日志类型统一使用 99
        final int onlyLogType = 99;
        // With only type 3 configured, 3 stays 3, 7 becomes 99, and 0 or -1 stay unchanged.
        return LoganConfig.getTypeConfigs().containsKey(logType) ? logType : onlyLogType;
    }

    /**
     * 将所有状态一次性保存到 SP。
     */
    public static void saveAll() {
        if (overSizeStates.isEmpty() && lastWriteTimes.isEmpty() && customTimes.isEmpty()) {
            return;
        }
        if (!isContextReady()) {
            return;
        }
        SharedPreferences.Editor editor = SpStore.getEditor(Logan.getContext());
        if (editor == null) {
            return;
        }

        for (ConcurrentHashMap.Entry<Integer, Boolean> entry : overSizeStates.entrySet()) {
            editor.putBoolean(overSizeKey(entry.getKey()), entry.getValue());
        }

        for (ConcurrentHashMap.Entry<String, Long> entry : lastWriteTimes.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }

        for (ConcurrentHashMap.Entry<String, Long> entry : customTimes.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }

        // apply writes to disk asynchronously.
        editor.apply();
    }

    public static String overSizeKey(int type) {
        // Locale.US keeps the number in ASCII digits whatever the default locale is.
        return String.format(Locale.US, "sp_key_over_size_log_%d", type);
    }

    public static boolean isTypeOverSize(int logType) {
        // An empty map answers false without resolving the type.
        if (overSizeStates.size() == 0) {
            return false;
        }

        int type = resolveType(logType);
        Boolean value = overSizeStates.get(type);

        return value == null ? false : value;
    }

}
