// Stand-in for the maker's common utils (com.sankuai.common.utils): colour parsing with a fallback.
package com.sankuai.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static int parseOrDefault(String color, int defaultColor) {
        return parseColor(color, defaultColor);
    }
}
