/*
 * Base for runnable report tasks that carry a tag, a group and a priority (default 5), ordered by
 * ascending priority.
 */
package com.meituan.met.mercury.load.report;

import androidx.annotation.NonNull;

/**
 * 带有优先级的任务，按优先级数值升序比较
 */
public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    public String tag;
    public String group;
    public int priority = 5;

    @Override
    public int compareTo(@NonNull PriorityTask o) {
        // Subtracting gives the order: priority 2 against 5 yields -3, so 2 sorts first.
        return this.priority - o.priority;
    }
}
