package com.meituan.msi.metrics;

/**
 * Mobile traffic that a business spends in the background.
 */
public class BgTrafficTrace {
    /**
     * One business's trace; a MetricsListener registers it.
     */
    public static class BgBusinessMobileTrafficTrace {
        public String business;
    }
}
