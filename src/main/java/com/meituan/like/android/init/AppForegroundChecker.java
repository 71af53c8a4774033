/*
 * Both methods are aliases that return AppLifecycleListener's foreground flag, which is false
 * until the first onForeground.
 */
package com.meituan.like.android.init;

/**
 * App 是否在前台，读取 AppLifecycleListener 记录的状态。
 */
public class AppForegroundChecker {

    public static boolean isForeground() {
        return AppLifecycleListener.isAppForeground();
    }

    public static boolean isAppForeground() {
        return AppLifecycleListener.isAppForeground();
    }
}
