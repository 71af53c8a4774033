// Stand-in for the maker's anomaly report SDK (sniffer, com.meituan.android.common.sniffer): its report server is
// absent, so each report goes to Logcat.
package com.meituan.android.common.sniffer;

import android.util.Log;

public final class Sniffer {

    private static final String TAG = "Sniffer";

    private Sniffer() {
    }

    /**
     * Reports one anomaly of a business module: tag, type, message and details (a stack trace).
     */
    public static void report(String business, String tag, String type, String message, String details) {
        Log.w(TAG, business + "/" + tag + "/" + type + ": " + message + "\n" + details);
    }
}
