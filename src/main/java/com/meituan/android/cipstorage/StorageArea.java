package com.meituan.android.cipstorage;

/**
 * Where a channel's files live: {@link #e} is the channel's own folder that is kept until the
 * app's data is cleared.
 */
public final class StorageArea {
    public static final StorageArea e = new StorageArea("files");

    public final String folder;

    public StorageArea(String folder) {
        this.folder = folder;
    }
}
