// Stand-in for the map foundation's thread center (com.sankuai.meituan.mapfoundation.threadcenter): named executors.
package com.sankuai.meituan.mapfoundation.threadcenter;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;

public final class ThreadCenter {

    private ThreadCenter() {
    }

    public static Executor newExecutor(String name) {
        return Jarvis.newSingleThreadExecutor(name);
    }
}
