// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn;

import android.util.Log;

/**
 * The Horn client's own log.
 */
public final class HornMonitor {

    private HornMonitor() {
    }

    public static void log(String message) {
        Log.d("HornMonitor", String.valueOf(message));
    }
}
