// Stand-in for the maker's common utils (com.sankuai.common.utils): quiet close.
package com.sankuai.common.utils;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
