// Stand-in for the maker's screen utilities (com.dianping.util): the screen's size from the display metrics.
package com.dianping.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
