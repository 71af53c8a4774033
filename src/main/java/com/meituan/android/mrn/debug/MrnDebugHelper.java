package com.meituan.android.mrn.debug;

/**
 * MRN debug mode. This build carries no MRN debug tools, so it is off.
 */
public final class MrnDebugHelper {

    private MrnDebugHelper() {
    }

    public static boolean isDebug() {
        return false;
    }
}
