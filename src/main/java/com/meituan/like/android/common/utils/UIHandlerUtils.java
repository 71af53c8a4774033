/*
 * Static helpers that run or schedule Runnables on the main thread through one lazily created
 * Handler bound to the main Looper; every method ignores a null runnable.
 */
package com.meituan.like.android.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 工具
 */
public final class UIHandlerUtils {

    /**
     * volatile, so the double-checked creation in getMainHandler publishes a fully built Handler
     * to other threads.
     */
    private static volatile Handler mainHandler;

    private UIHandlerUtils() {
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (UIHandlerUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * 已在主线程时直接执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs before this method returns; on other threads it
        // runs later, so the caller cannot count on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // The runnable is always queued, even on the main thread, so a delay of 0 still runs after
        // the current message.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * 总是投递到主线程消息队列末尾执行
     */
    public static void postRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getMainHandler().post(runnable);
    }

    public static void removeRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Removes only the pending posts of this same Runnable instance; a run that is already
        // under way or finished is not affected.
        getMainHandler().removeCallbacks(runnable);
    }
}
