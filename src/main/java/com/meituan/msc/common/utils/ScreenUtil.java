/*
 * Screen and navigation-bar measurements. updateScreenSize caches the real display height in a
 * static field that getScreenHeight returns, while the other methods read the activity's window
 * height or the system's navigation-bar resources.
 */
package com.meituan.msc.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

public class ScreenUtil {
    /**
     * The screen height the keyboard height is measured against, in px.
     */
    public static volatile int screenHeight;

    /**
     * Must run before getScreenHeight returns anything but 0. getRealSize includes the system
     * bars, so the cached value is the full display height.
     */
    public static void updateScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        screenHeight = size.y;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getActivityHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // This is 0 until the decor view has been laid out.
        return decorView.getHeight();
    }

    /**
     * Whether the system draws no navigation bar (gesture navigation or none configured).
     */
    public static boolean isNavigationBarHidden() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource id also counts as hidden.
        return id <= 0 || !resources.getBoolean(id);
    }

    public static int getSystemNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimension; otherwise it returns the value
        // whether or not the bar is shown.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
