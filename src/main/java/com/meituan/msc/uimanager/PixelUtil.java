/*
 * Converts dp values to pixels by multiplying by the system display density; each variant differs
 * only in number type. Example: density 2.75 turns 10 dp into 27.5 px, which toPixelInt rounds to
 * 28.
 */
package com.meituan.msc.uimanager;

import android.content.res.Resources;

/**
 * dp to px with the screen's density.
 */
public class PixelUtil {
    public static float density() {
        // Resources.getSystem() gives the whole screen's metrics, not those of any particular
        // activity or its configuration.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static double dpToPx(double dp) {
        return dp * density();
    }

    public static float defaultDpToPx(float dp) {
        return dp * density();
    }

    public static float toPixelFromDIP(float dp) {
        return dp * density();
    }

    public static float toPixel(double dp) {
        return (float) (dp * density());
    }

    public static int toPixelInt(double dp) {
        return Math.round(toPixel(dp));
    }

    public static float toPx(float dp) {
        return dp * density();
    }
}
