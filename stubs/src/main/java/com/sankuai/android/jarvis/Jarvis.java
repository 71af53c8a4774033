// Stand-in for the Jarvis thread SDK (com.sankuai.android.jarvis): named threads and executors over java.util.concurrent.
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Jarvis {

    private static volatile ExecutorService sharedExecutor;

    private Jarvis() {
    }

    private static ThreadFactory factory(final String name, final ThreadPriority priority) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                if (priority != null) {
                    t.setPriority(priority.javaPriority);
                }
                return t;
            }
        };
    }

    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    public static Thread newThread(String name) {
        return new Thread(name);
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(factory(name, null));
    }

    public static ExecutorService newSingleThreadExecutor(String name, ThreadPriority priority) {
        return Executors.newSingleThreadExecutor(factory(name, priority));
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(factory(name, null));
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int coreSize) {
        return Executors.newScheduledThreadPool(coreSize, factory(name, null));
    }

    public static ExecutorService newFixedThreadPool(String name, int size) {
        return Executors.newFixedThreadPool(size, factory(name, null));
    }

    public static ExecutorService newCachedThreadPool(String name) {
        return Executors.newCachedThreadPool(factory(name, null));
    }

    public static ExecutorService newCachedThreadPool(String name, ThreadFactory threadFactory) {
        return Executors.newCachedThreadPool(threadFactory);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int coreSize, int maxSize, long keepAlive,
            TimeUnit unit, BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(coreSize, maxSize, keepAlive, unit, queue, factory(name, null));
    }

    public static Executor obtainExecutor() {
        if (sharedExecutor == null) {
            synchronized (Jarvis.class) {
                if (sharedExecutor == null) {
                    sharedExecutor = Executors.newCachedThreadPool(factory("jarvis-shared", null));
                }
            }
        }
        return sharedExecutor;
    }
}
