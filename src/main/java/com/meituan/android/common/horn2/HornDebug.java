package com.meituan.android.common.horn2;

import android.content.Context;

/**
 * Horn 调试模式开关，线下环境由 MainApplication 开启。
 */
public class HornDebug {

    private static volatile boolean enabled;

    public static void enable(Context context) {
        enabled = true;
    }
}
