// Stand-in for the maker's common utils (com.sankuai.common.utils): number parsing with a fallback.
package com.sankuai.common.utils;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
