/*
 * Static forwarding to KLToast: show passes the caller's duration, and showShort uses KLToast's
 * short toast.
 */
package com.rentenia.android.toast;

import android.content.Context;

/**
 * KLToast under the name ToastHelper.
 */
public final class ToastHelper {

    /**
     * Private, so the class has no instances and only its static methods are called.
     */
    private ToastHelper() {
    }

    public static void show(Context context, CharSequence message, int duration) {
        KLToast.showToast(context, message, duration);
    }

    public static void showShort(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }
}
