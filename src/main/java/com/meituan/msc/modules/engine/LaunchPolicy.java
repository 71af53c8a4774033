/*
 * Integer codes for why an engine may not be reused, with a short label for each.
 */
package com.meituan.msc.modules.engine;

/**
 * Why an engine may not be reused by a later launch.
 */
public class LaunchPolicy {
    public static final int NONE = 0;
    public static final int RELOAD = 1;
    public static final int DISABLE_REUSE_ANY = 2;
    public static final int ROLLBACK_YOUXUAN_TO_MMP = 3;

    /**
     * Unknown codes and NONE both get "none"; for example, 7 gives "none".
     */
    public static String getLabel(int policy) {
        switch (policy) {
            case RELOAD:
                return "reload";
            case DISABLE_REUSE_ANY:
                return "disableReuseAny";
            case ROLLBACK_YOUXUAN_TO_MMP:
                return "rollbackYouXuanToMMP";
            default:
                return "none";
        }
    }
}
