/*
 * Static forwarding to KLToast: show and showToast are identical, and both give a short toast.
 */
package com.rentenia.android.toast;

import android.content.Context;

/**
 * KLToast's short toast under the name ToastUtil.
 */
public final class ToastUtil {

    /**
     * Private, so the class has no instances and only its static methods are called.
     */
    private ToastUtil() {
    }

    public static void show(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }

    public static void showToast(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }
}
