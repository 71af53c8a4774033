/*
 * Array checks; isNotEmpty is false for null and zero-length arrays.
 */
package com.meituan.msc.common.utils;

public class ArrayUtils {
    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }
}
