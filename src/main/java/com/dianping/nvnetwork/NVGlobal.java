/*
 * Holds process-wide flags and ids in static volatile fields, so a value written on one thread is
 * seen by reads on any other. Only debug and background mode have setters.
 */
package com.dianping.nvnetwork;

/**
 * Process-wide settings of the NV network service.
 */
public final class NVGlobal {

    private static volatile boolean debug;
    private static volatile boolean backgroundMode;
    /**
     * No method of this class assigns appId, so appId() returns the int default 0.
     */
    private static volatile int appId;
    private static volatile String unionId = "";

    private NVGlobal() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean debug() {
        return debug;
    }

    public static void setBackgroundMode(boolean value) {
        backgroundMode = value;
    }

    public static boolean backgroundMode() {
        return backgroundMode;
    }

    public static int appId() {
        return appId;
    }

    public static String unionid() {
        return unionId;
    }
}
