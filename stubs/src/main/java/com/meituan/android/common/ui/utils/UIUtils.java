// Stand-in for the maker's common UI utilities: dp to pixel conversion.
package com.meituan.android.common.ui.utils;

import android.content.Context;

public class UIUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
