// Stand-in for the maker's common UI utilities under the name the imui callers use: dp to pixels, as UIUtils.
package com.meituan.android.common.ui.utils;

import android.content.Context;

public class BgBusinessMobileTrafficTrace {
    public static int dp2px(Context context, float dp) {
        return UIUtils.dip2px(context, dp);
    }
}
