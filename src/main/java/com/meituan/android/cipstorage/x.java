package com.meituan.android.cipstorage;

/**
 * Where a channel's files live: {@link #e} is the channel's own folder that is kept until the
 * app's data is cleared.
 */
public final class x {
    public static final x e = new x("files");

    public final String folder;

    public x(String folder) {
        this.folder = folder;
    }
}
