package com.dianping.networklog;

import androidx.annotation.VisibleForTesting;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 日志序号管理。
 */
public class LogIndex {

    @VisibleForTesting
    public static final AtomicLong index = new AtomicLong(1);

    public static void loadIndex() {
        // Replaces the counter with the stored value when one was read. getLong returns 0 while throttled or without
        // a context.
        long stored = SpStore.getLong(Logan.getContext(), "sp_key_log_index");
        if (stored > 0) {
            index.compareAndSet(index.get(), stored);
        }
    }

    public static long nextIndex() {
        // Returns the value before the increment, so the first index is 1 unless one was loaded.
        long value = index.getAndIncrement();
        saveIndex();
        return value;
    }

    public static void saveIndex() {
        if (!LoganConfig.isStateCacheEnabled()) {
            return;
        }
        SpStore.putLong2(Logan.getContext(), "sp_key_log_index", index.get());
    }

}
