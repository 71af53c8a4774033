/*
 * Gives the same result as DisplayUtil.dp2px, which it calls, including the truncation to an int.
 */
package com.meituan.passport.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dp2px(context, dp);
    }
}
