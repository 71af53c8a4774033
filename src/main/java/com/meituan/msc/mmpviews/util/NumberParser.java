package com.meituan.msc.mmpviews.util;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.DynamicFromObject;
import com.meituan.msc.jse.bridge.ReadableType;
import com.meituan.msc.uimanager.PixelUtil;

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

    public static double parseDouble(Dynamic value) {
        return toDouble(value);
    }

    /**
     * A length in px from a number or string in dp ("20", "20px"); 0 when there is none.
     */
    public static double parseDimension(Dynamic value) {
        double dp = toDouble(value);
        return Double.isNaN(dp) ? 0 : PixelUtil.toPixel(dp);
    }

    /**
     * true, "true" or a non-zero number; anything else is false.
     */
    public static boolean parseBoolean(Dynamic value) {
        if (value == null || value.isNull()) {
            return false;
        }
        if (value.getType() == ReadableType.Boolean) {
            return value.asBoolean();
        }
        if (value.getType() == ReadableType.String) {
            return "true".equalsIgnoreCase(value.asString().trim());
        }
        return value.getType() == ReadableType.Number && value.asDouble() != 0;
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
