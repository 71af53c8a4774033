/*
 * Main-thread checks and dispatch through one shared main-looper Handler.
 */
package com.meituan.msc.jse.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline, ahead of anything already posted; from
        // other threads it is queued behind them.
        if (isOnUiThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
