/*
 * Writes debug lines to logcat under a tag prefixed with "Logan-", only while Logan's debug flag
 * is set.
 */
package com.dianping.networklog;

import android.util.Log;

/**
 * Logan输出调试日志通用方法
 */
public class LoganLog {

    public static void log(String tag, String content) {
        // 此方法本身只用做调试使用
        if (Logan.getDebug()) {
            Log.d(String.format("Logan-%s", tag), content);
        }
    }

}
