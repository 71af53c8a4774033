package com.meituan.msc.jse.bridge;

/**
 * An array handed over from JS.
 */
public interface ReadableArray {
    int size();

    int getInt(int index);
}
