package com.meituan.mtwebkit.internal.channel;

import com.dianping.networklog.Logan;

/**
 * Records a WebKit message (the toast shown, the task it belongs to and its trace) in Logan.
 */
public class MessageReporter {
    public static void report(String toast, String taskName, String trace) {
        Logan.w("MTWebView message " + taskName + ": " + toast + "\n" + trace, 3);
    }
}
