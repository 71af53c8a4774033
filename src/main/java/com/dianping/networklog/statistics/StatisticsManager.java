package com.dianping.networklog.statistics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts writes and uploads of this process.
 */
public final class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    final AtomicInteger writeCount = new AtomicInteger();
    final AtomicInteger writeFailures = new AtomicInteger();
    final AtomicInteger sendCount = new AtomicInteger();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * result is the written length; 0 or less means nothing was written.
     */
    public void recordWriteResult(int logType, int result) {
        writeCount.incrementAndGet();
        if (result <= 0) {
            writeFailures.incrementAndGet();
        }
    }

    public void onSendStarted() {
        sendCount.incrementAndGet();
    }
}
