package com.sankuai.xm.base.util;

import android.content.Context;

/**
 * The short names that older callers use for {@link ActivityUtils}.
 */
public class a_2 extends ActivityUtils {
    public static boolean b(Context context) {
        return isActivityAlive(context);
    }
}
