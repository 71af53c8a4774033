package com.dianping.prenetwork;

/**
 * How long prefetched data stays usable: DEFAULT for a short time around the page load, UPDATE until it is
 * refreshed, FOREVER until the app drops it. The config gives the mode by its index.
 */
public enum PrefetchCacheMode {
    DEFAULT,
    UPDATE,
    FOREVER
}
