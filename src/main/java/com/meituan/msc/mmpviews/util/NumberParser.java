package com.meituan.msc.mmpviews.util;

import com.meituan.msc.jse.bridge.Dynamic;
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
}
