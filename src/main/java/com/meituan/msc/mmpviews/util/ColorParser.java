/*
 * Turns a color string into a color int by handing it to ColorUtils.parseColor.
 */
package com.meituan.msc.mmpviews.util;

import com.meituan.msc.common.utils.ColorUtils;

public class ColorParser {
    public static int parse(String color) {
        return ColorUtils.parseColor(color);
    }
}
