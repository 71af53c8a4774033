package com.meituan.msc.common.config;

/**
 * MSC's limits and switches from its SDK config, which this app is not sent: each answers its
 * default.
 */
public class MSCConfig {
    /**
     * Permission requests a mini-program may make before they are denied (as PermissionModule's
     * own default).
     */
    public static int getMaxDenyCount() {
        return 3;
    }

    public static int getMaxLoadErrorCount() {
        return 10;
    }

    public static boolean isDumpHprofEnabled() {
        return false;
    }

    public static boolean shouldDumpHprof(String mscVersion) {
        return false;
    }

    public static int getDumpHprofCountLimit() {
        return 0;
    }
}
