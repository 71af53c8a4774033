package com.meituan.msc;

import com.meituan.like.android.common.AppStart;

/**
 * Starts the app as its consent's accept path does (AppStart); its "msc.init" task
 * (MSCInitAdapter) sets up MSC and MSI.
 */
public class MscTestEnv {
    public static void init() {
        try {
            AppStart.start();
        } catch (Exception e) {
            throw new IllegalStateException("app start failed", e);
        }
    }
}
