// Stand-in for the Jarvis thread SDK's priority levels (com.sankuai.android.jarvis).
package com.sankuai.android.jarvis;

public enum ThreadPriority {
    PRIORITY_LOW(Thread.MIN_PRIORITY),
    PRIORITY_NORMAL(Thread.NORM_PRIORITY),
    PRIORITY_HIGH(Thread.MAX_PRIORITY);

    final int javaPriority;

    ThreadPriority(int javaPriority) {
        this.javaPriority = javaPriority;
    }
}
