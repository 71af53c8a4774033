package com.dianping.networklog;

import android.util.Pair;

import com.dianping.networklog.config.LogTypeConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Storage and writer settings of Logan. By default every type shares the common directory and the legacy writer.
 */
public final class LoganConfig {

    private static final long MB = 1024L * 1024L;

    /**
     * Slice size of a log file before it rolls over to the next index.
     */
    public static long defaultSliceSize = 5 * MB;
    public static boolean defaultDeleteWhenFull = true;
    /**
     * Size of all logs of a process.
     */
    public static long maxLogSize = 50 * MB;
    /**
     * Writes stop while the disk has less free space than this.
     */
    public static long minFreeSpace = 10 * MB;
    public static long logRetentionMillis = 7L * 24 * 60 * 60 * 1000;
    public static boolean typeSpaceShared = true;
    public static boolean replaceEnabled = false;
    public static final List<Pair<Pattern, String>> replacements = new CopyOnWriteArrayList<>();

    private static final Map<Integer, LogTypeConfig> typeConfigs = new ConcurrentHashMap<>();
    private static volatile boolean customConfigEnabled;
    private static volatile boolean customSpaceEnabled;
    private static volatile boolean newProtocolEnabled;
    private static volatile boolean stateCacheEnabled = true;

    private LoganConfig() {
    }

    public static Map<Integer, LogTypeConfig> getTypeConfigs() {
        return Collections.unmodifiableMap(typeConfigs);
    }

    /**
     * Types written through the per-type writer.
     */
    public static Map<Integer, LogTypeConfig> getLogTypeConfigs() {
        return newProtocolEnabled ? getTypeConfigs() : Collections.<Integer, LogTypeConfig>emptyMap();
    }

    public static boolean hasTypeConfig(int logType) {
        return customConfigEnabled && typeConfigs.containsKey(logType);
    }

    public static boolean isCustomConfigEnabled() {
        return customConfigEnabled;
    }

    public static boolean isCustomSpaceEnabled() {
        return customSpaceEnabled;
    }

    public static boolean isNewProtocolEnabled() {
        return newProtocolEnabled;
    }

    public static boolean useNewProtocol(int logType) {
        return newProtocolEnabled && hasTypeConfig(logType);
    }

    public static boolean isStateCacheEnabled() {
        return stateCacheEnabled;
    }

    /**
     * Old files are deleted, oldest day first, while all logs together are larger than this.
     */
    public static long getCleanupSizeLimit() {
        return maxLogSize * 2;
    }

    /**
     * Least time between two writes of the space state to SharedPreferences.
     */
    public static long getSpWriteInterval() {
        return 10 * 1000L;
    }
}
