package com.sankuai.meituan.player.report.api;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

/**
 * Traces the app's mobile traffic for the reporter: init takes the app's received and sent byte counts as the start.
 */
public class BgBusinessMobileTrafficTrace {

    public static volatile long startRxBytes = -1;
    public static volatile long startTxBytes = -1;

    public static synchronized void init(Context context) {
        if (startRxBytes >= 0) {
            return;
        }
        startRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        startTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
    }
}
