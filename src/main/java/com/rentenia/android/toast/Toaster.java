/*
 * A single static show that forwards the message and the duration to KLToast.showToast.
 */
package com.rentenia.android.toast;

import android.content.Context;

/**
 * KLToast under the name Toaster.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void show(Context context, CharSequence message, int duration) {
        KLToast.showToast(context, message, duration);
    }
}
