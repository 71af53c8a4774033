package com.sankuai.xm.threadpool.scheduler;

/**
 * The name some callers use for {@link ThreadPoolScheduler}.
 */
public class TaskScheduler extends ThreadPoolScheduler {
}
