// Stand-in for the maker's page-render (weaver) SDK: dp to pixels.
package com.meituan.android.common.weaver.impl.utils;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
