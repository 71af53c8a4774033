/*
 * Process-wide maps keyed by string that hold sample lists, event lists and peak memory values;
 * removeEntries drops one key from all three maps.
 */
package com.meituan.msc.modules.reporter.memory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCaches {

    @NonNull
    public static final ConcurrentHashMap<String, List<Object>> samplesByKey = new ConcurrentHashMap<>();

    @NonNull
    public static final ConcurrentHashMap<String, List<Object>> eventsByKey = new ConcurrentHashMap<>();

    @NonNull
    public static final ConcurrentHashMap<String, Long> peakMemoryByKey = new ConcurrentHashMap<>();

    public static void removeEntries(@Nullable String key) {
        // ConcurrentHashMap.remove throws on a null key, so a null key returns early and nothing
        // is removed.
        if (key == null) {
            return;
        }
        samplesByKey.remove(key);
        eventsByKey.remove(key);
        peakMemoryByKey.remove(key);
    }
}
