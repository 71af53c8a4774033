package com.dianping.honorpush;

import android.content.Context;

/**
 * The Honor push channel under the short name the app calls: i starts it (HonorPushHelper.startService).
 */
public final class a_2 {

    private a_2() {
    }

    public static void i(Context context) {
        HonorPushHelper.startService(context);
    }
}
