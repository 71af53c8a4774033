package com.meituan.msc.common.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * The screen and activity heights the keyboard height is measured against, in px.
 */
public class NetworkConfig {
    public static volatile int screenHeight;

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
        return decorView.getHeight();
    }
}
