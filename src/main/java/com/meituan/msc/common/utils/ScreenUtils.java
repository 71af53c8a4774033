/*
 * Gives the window width and height in pixels from the activity's display metrics, or from the
 * system resources' metrics when the activity is null.
 */
package com.meituan.msc.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The window size, in px, that vw/vh units refer to.
 */
public class ScreenUtils {
    public static DisplayMetrics metrics(Activity activity) {
        return activity != null ? activity.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getWidth(Activity activity, String appId) {
        return metrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity, String appId) {
        return metrics(activity).heightPixels;
    }
}
