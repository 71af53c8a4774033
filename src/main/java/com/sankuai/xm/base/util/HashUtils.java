package com.sankuai.xm.base.util;

/**
 * A stable hash of a string.
 */
public class HashUtils {
    public static String hash(String s) {
        return s == null ? "0" : Integer.toHexString(s.hashCode());
    }
}
