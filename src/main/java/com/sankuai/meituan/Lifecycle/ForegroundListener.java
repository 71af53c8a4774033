package com.sankuai.meituan.Lifecycle;

/**
 * Told when the app comes to the foreground (its first activity starts) and goes to the background (its last
 * started activity stops).
 */
public interface ForegroundListener {

    void onForeground();

    void onBackground();
}
