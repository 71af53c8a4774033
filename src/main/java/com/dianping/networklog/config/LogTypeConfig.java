/*
 * Immutable settings of one log type, fixed at construction. getType and getLogType return the
 * same value.
 */
package com.dianping.networklog.config;

/**
 * Storage settings of one log type that has its own directory (type{N}) and slice size.
 */
public class LogTypeConfig {

    private final int type;
    private final long sliceSize;
    private final long maxSize;
    private final boolean deleteWhenFull;

    public LogTypeConfig(int type, long sliceSize, long maxSize, boolean deleteWhenFull) {
        this.type = type;
        this.sliceSize = sliceSize;
        this.maxSize = maxSize;
        this.deleteWhenFull = deleteWhenFull;
    }

    public int getType() {
        return type;
    }

    public int getLogType() {
        return type;
    }

    public long getSliceSize() {
        return sliceSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isDeleteWhenFull() {
        return deleteWhenFull;
    }
}
