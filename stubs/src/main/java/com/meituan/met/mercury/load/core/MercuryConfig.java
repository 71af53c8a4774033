// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): switches.
package com.meituan.met.mercury.load.core;

public class MercuryConfig {
    /** Pre-download of DDD bundles is on unless turned off. */
    public static volatile boolean preloadEnabled = true;
}
