package com.meituan.msc.common.executor;

/**
 * A task for MSC's executors.
 */
public interface ExecutorRunnable extends Runnable {
}
