// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice.util;

import android.content.Context;

/**
 * The push SDK's clock.
 */
public final class PushTimeUtils {

    private PushTimeUtils() {
    }

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
