package com.sankuai.xm.base.util;

import java.io.Closeable;

/**
 * Closing of streams and cursors that may be null, ignoring errors.
 */
public class NetworkConfig {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
