package com.meituan.msc.common.utils;

import android.app.Activity;
import android.content.res.Resources;

public class ScreenUtil {
    /**
     * Whether the system draws no navigation bar (gesture navigation or none configured).
     */
    public static boolean isNavigationBarHidden() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id <= 0 || !resources.getBoolean(id);
    }

    public static int getSystemNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
