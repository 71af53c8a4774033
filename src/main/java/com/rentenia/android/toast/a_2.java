package com.rentenia.android.toast;

import android.content.Context;

/**
 * KLToast under the short names the app calls: g creates, i shows, j shows briefly, k shows for a duration.
 */
public final class a_2 {

    private final KLToast toast;

    private a_2(KLToast toast) {
        this.toast = toast;
    }

    public static a_2 g(Context context, CharSequence message, int duration) {
        return new a_2(KLToast.create(context, message, duration));
    }

    public void i() {
        toast.show();
    }

    public static void j(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }

    public static void k(Context context, CharSequence message, int duration) {
        KLToast.showToast(context, message, duration);
    }
}
