/*
 * Rewrites short and alpha-last hex colours into forms that Color.parseColor accepts, which reads
 * hex as #RRGGBB or #AARRGGBB, and then parses them.
 */
package com.meituan.msc.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * CSS-style colours: "#RGB", "#RRGGBB", "#RRGGBBAA" (alpha last) and the names Android knows.
 */
public class ColorUtils {
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            throw new IllegalArgumentException("empty color");
        }
        String value = color.trim();
        // Each digit is doubled, so "#f0a" becomes "#ff00aa".
        if (value.startsWith("#") && value.length() == 4) {
            char r = value.charAt(1);
            char g = value.charAt(2);
            char b = value.charAt(3);
            value = "#" + r + r + g + g + b + b;
        } else if (value.startsWith("#") && value.length() == 9) {
            // Alpha moves to the front, so "#11223344" becomes "#44112233".
            value = "#" + value.substring(7, 9) + value.substring(1, 7);
        }
        return Color.parseColor(value);
    }

    /**
     * Any failure, including null, empty or unknown input, returns defaultColor instead of
     * throwing.
     */
    public static int parseOrDefault(String color, int defaultColor) {
        try {
            return parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
