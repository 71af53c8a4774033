/*
 * Static forwarding to KLToast: show always gives a short toast, and showWithDuration passes the
 * caller's duration.
 */
package com.rentenia.android.toast;

import android.content.Context;

/**
 * KLToast under the name ToastManager.
 */
public final class ToastManager {

    /**
     * Private, so the class has no instances and only its static methods are called.
     */
    private ToastManager() {
    }

    public static void show(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }

    public static void showWithDuration(Context context, CharSequence message, int duration) {
        KLToast.showToast(context, message, duration);
    }
}
