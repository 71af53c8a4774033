package com.sankuai.android.share;

import android.content.Context;

import com.rentenia.android.toast.ToastUtils;

/**
 * The share SDK's toast: the app's toast (a snackbar when notifications are off).
 */
public final class ShareToast {

    private ShareToast() {
    }

    public static void show(Context context, String message) {
        ToastUtils.showToast(context, message);
    }
}
