/*
 * Cache bit flags with values 1, 2 and 4; hasOfflineFlag checks only the OFFLINE bit, so a
 * combined value of 6 returns true and 3 returns false.
 */
package com.squareup.picasso;

public enum OfflineCacheFlags {
    NO_CACHE(1 << 0),
    NO_STORE(1 << 1),
    OFFLINE(1 << 2);

    public final int flag;

    OfflineCacheFlags(int flag) {
        this.flag = flag;
    }

    public static boolean hasOfflineFlag(int flag) {
        return (flag & OFFLINE.flag) != 0;
    }
}
