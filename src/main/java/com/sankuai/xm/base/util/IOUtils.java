/*
 * Closes any Closeable, skipping null and swallowing whatever close throws; close and closeQuietly
 * behave the same.
 */
package com.sankuai.xm.base.util;

import java.io.Closeable;

/**
 * Closing of streams and cursors.
 */
public class IOUtils {
    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
