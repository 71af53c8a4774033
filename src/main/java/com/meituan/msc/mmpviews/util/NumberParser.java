package com.meituan.msc.mmpviews.util;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.DynamicFromObject;
import com.meituan.msc.jse.bridge.ReadableType;

public class NumberParser {
    /**
     * A number, or the number a string starts with ("20px" gives 20); NaN when there is none.
     */
    public static double toDouble(Dynamic value) {
        if (value == null || value.isNull()) {
            return Double.NaN;
        }
        if (value.getType() == ReadableType.Number) {
            return value.asDouble();
        }
        if (value.getType() == ReadableType.String) {
            String text = value.asString().trim();
            int end = 0;
            while (end < text.length() && (Character.isDigit(text.charAt(end)) || "+-.".indexOf(text.charAt(end)) >= 0)) {
                end++;
            }
            try {
                return Double.parseDouble(text.substring(0, end));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * A Number, a Dynamic or a string as above; NaN for anything else.
     */
    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Dynamic) {
            return toDouble((Dynamic) value);
        }
        if (value instanceof String) {
            return toDouble(new DynamicFromObject(value));
        }
        return Double.NaN;
    }

    /**
     * A CSS length in px: "24px" or "24" as is, "1.5em" and "150%" against base; NaN when none.
     */
    public static double parseLength(String value, float base) {
        if (value == null) {
            return Double.NaN;
        }
        String text = value.trim();
        double number = toDouble(text);
        if (text.endsWith("%")) {
            return number * base / 100;
        }
        if (text.endsWith("em")) {
            return number * base;
        }
        return number;
    }
}
