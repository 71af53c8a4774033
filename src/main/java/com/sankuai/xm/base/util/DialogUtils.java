/*
 * Links dialogs to their owner activity and guards show and dismiss: both do nothing when the
 * owner is finishing or destroyed, while a dialog with no owner skips that check. setupDialog or
 * attachToActivity must run first for the owner check to apply.
 */
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Shows and dismisses dialogs only while their activity is alive.
 */
public class DialogUtils {
    public static void attachToActivity(Dialog dialog, Activity activity) {
        if (dialog != null && activity != null) {
            dialog.setOwnerActivity(activity);
        }
    }

    /**
     * Returns the same dialog so the call can be chained; a context that holds no activity leaves
     * the owner unset.
     */
    public static <T extends Dialog> T setupDialog(T dialog, Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        if (dialog != null && activity != null) {
            dialog.setOwnerActivity(activity);
        }
        return dialog;
    }

    public static boolean showDialog(Dialog dialog) {
        // A dialog that is already showing returns false, just like a refused one.
        if (dialog == null || dialog.isShowing()) {
            return false;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && !ActivityUtils.isActivityAlive(owner)) {
            return false;
        }
        dialog.show();
        return true;
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && !ActivityUtils.isActivityAlive(owner)) {
            return;
        }
        try {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached to the window manager, and that is swallowed.
            dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }
}
