/*
 * Receives a business mobile traffic trace so it can be registered.
 */
package com.meituan.msi.metrics;

public interface MetricsListener {

    void register(BgTrafficTrace.BgBusinessMobileTrafficTrace bgBusinessMobileTrafficTrace);
}
