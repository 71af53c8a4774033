package com.meituan.msi;

/**
 * The name some callers use for c_2.
 */
public class MsiStorage extends c_2 {
    public static String getString(String key) {
        return a(key);
    }
}
