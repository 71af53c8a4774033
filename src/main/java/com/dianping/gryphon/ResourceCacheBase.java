/*
 * Declares the single operation of mapping a cache key to its stored string.
 */
package com.dianping.gryphon;

public abstract class ResourceCacheBase {

    public abstract String resolveKey(String key);
}
