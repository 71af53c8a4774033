package com.squareup.picasso;

/**
 * The disk cache choices of DiskCacheStrategy under the name the callers use.
 */
public final class g_2 {

    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
    public static final DiskCacheStrategy NONE = DiskCacheStrategy.NONE;
    public static final DiskCacheStrategy SOURCE = DiskCacheStrategy.SOURCE;
    public static final DiskCacheStrategy RESULT = DiskCacheStrategy.RESULT;

    private g_2() {
    }
}
