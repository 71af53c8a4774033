/*
 * Each default method calls the other, so an implementation must override at least one of them, or
 * any call recurses until the stack overflows.
 */
package com.meituan.passport.plugins;

import java.io.IOException;

/**
 * 设备指纹。实现方覆写 getDeviceFingerprint 或 get 之一，两者是同一个值。
 */
public interface UserIdSupplier {

    default String getDeviceFingerprint() throws IOException {
        return get();
    }

    default String get() throws IOException {
        return getDeviceFingerprint();
    }
}
