// Stand-in for the CAT monitor SDK (com.dianping.monitor): its global switches.
package com.dianping.monitor.impl;

public final class MonitorConfig {

    private static volatile boolean debug;

    private MonitorConfig() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean isDebug() {
        return debug;
    }
}
