/*
 * Null-tolerant wrappers for equality, hashing, string conversion, null checks and comparison, in
 * the manner of java.util.Objects. Every method is static and independent, with no shared state.
 */
package com.meituan.like.android.common.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        // Checking reference equality first makes two nulls equal; otherwise a null a gives false
        // without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... objArr) {
        return Arrays.hashCode(objArr);
    }

    public static int hashCode(Object obj) {
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean nonNull(Object obj) {
        return obj != null;
    }

    public static <T> T requireNonNull(T obj) {
        Objects.requireNonNull(obj);
        return obj;
    }

    public static String toString(Object obj) {
        return String.valueOf(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        Objects.requireNonNull(obj, message);
        return obj;
    }

    public static String toString(Object obj, String nullDefault) {
        if (obj != null) {
            return obj.toString();
        }
        return nullDefault;
    }

    public static <T> int compare(T a, T b, Comparator<? super T> comparator) {
        // Identical references, including two nulls, return 0 before the comparator is called, so
        // the comparator only ever sees distinct references.
        if (a == b) {
            return 0;
        }
        return comparator.compare(a, b);
    }
}
