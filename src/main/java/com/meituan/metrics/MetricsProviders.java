package com.meituan.metrics;

/**
 * Sources the metrics read at report time.
 */
public class MetricsProviders {

    /**
     * The current analytics session id.
     */
    public interface SessionProvider {
        String getSession();
    }
}
