/*
 * Null-tolerant string checks: emptiness, equality, and case-insensitive whole-string matching
 * against one pattern or several.
 */
package com.sankuai.xm.base.util;

/**
 * Checks on strings.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when s holds text.
     */
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and any string are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when s equals the pattern, ignoring case.
     */
    public static boolean matches(String s, String pattern) {
        // This compares the whole string, not a regex: "Abc" matches "aBC" but not "A.c". A null s
        // never matches, and neither does a null pattern.
        return s != null && s.equalsIgnoreCase(pattern);
    }

    public static boolean matchesAny(String s, String... patterns) {
        // A null or empty pattern array gives false; patterns are tried in order, and the first
        // match ends the loop.
        if (patterns != null) {
            for (String p : patterns) {
                if (matches(s, p)) {
                    return true;
                }
            }
        }
        return false;
    }
}
