package com.sankuai.xm.base.util;

import android.content.Context;

/**
 * The short names that older callers use for {@link ToastUtils}.
 */
public class i0 extends ToastUtils {
    public static void c(Context context, int resId) {
        show(context, resId);
    }

    public static void e(Context context, String text) {
        showToast(context, text);
    }
}
