// Stand-in for the maker's common utils (com.sankuai.common.utils): the obfuscated network call that has no fuller
// name here (the network checks are NetUtils).
package com.sankuai.common.utils;

public final class m extends NetUtils {

    /** Drops any remembered network state; this stand-in asks ConnectivityManager on every call, so nothing is kept. */
    public static void a() {
    }
}
