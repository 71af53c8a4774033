package com.squareup.picasso;

public enum CacheFlags {
  // Skip checking the caches.
  NO_CACHE(1 << 0),
  // Skip storing results to the caches after loading.
  NO_STORE(1 << 1);

  public final int flag;

  CacheFlags(int flag) {
    this.flag = flag;
  }

  /** Returns whether the flags allow reading from the cache. */
  public static boolean allowsCache(int flag) {
    // Flags combine by OR; for example, 3 sets both bits, so both checks return false.
    return (flag & NO_CACHE.flag) == 0;
  }

  /** Returns whether the flags allow storing to the cache. */
  public static boolean allowsStore(int flag) {
    return (flag & NO_STORE.flag) == 0;
  }
}
