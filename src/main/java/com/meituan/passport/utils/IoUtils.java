/*
 * Null-tolerant closing: close rethrows the IOException, while closeQuietly swallows it.
 */
package com.meituan.passport.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流
 */
public class IoUtils {

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            close(closeable);
        } catch (IOException ignored) {
            // 关闭失败不影响结果
        }
    }
}
