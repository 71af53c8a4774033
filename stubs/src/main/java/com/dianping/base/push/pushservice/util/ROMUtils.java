// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice.util;

import android.os.Build;

/**
 * The device maker.
 */
public final class ROMUtils {

    private ROMUtils() {
    }

    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }
}
