// Stand-in for the maker's common utils (com.sankuai.common.utils): the obfuscated name of NetUtils.
package com.sankuai.common.utils;

import android.content.Context;

public final class m extends NetUtils {

    /** Whether a network is connected. */
    public static boolean j(Context context) {
        return isNetworkConnected(context);
    }

    /** Whether the connected network is Wi-Fi. */
    public static boolean k(Context context) {
        return isWifi(context);
    }

    /** Drops any remembered network state; this stand-in asks ConnectivityManager on every call, so nothing is kept. */
    public static void a() {
    }
}
