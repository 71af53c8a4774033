/*
 * Shows Android toasts and skips the call when the context, or for text toasts the text, is null.
 * The int overloads take a string resource id and default to a short duration. The custom variant
 * puts the text into the caller's view and places it by gravity and a vertical offset.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts of the SDK's screens.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        // A null context or null text shows nothing instead of raising an error.
        if (context != null && text != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToast(Context context, int resId) {
        showToastRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void show(Context context, int resId) {
        showToastRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * A toast with the view given as its content (text set on the view's text field if it has one);
     * gravity and yOffset place it, -10000 for the default offset.
     */
    public static void showCustomToast(Context context, String text, int yOffset, int gravity, View view) {
        if (context == null) {
            return;
        }
        // The toast is built on the application context, not the caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText(text);
        } else if (view != null) {
            // For a layout, the text goes into its child with the platform message id when that
            // child is a TextView; otherwise the view is shown unchanged.
            View tv = view.findViewById(android.R.id.message);
            if (tv instanceof android.widget.TextView) {
                ((android.widget.TextView) tv).setText(text);
            }
        }
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // -10000 means no offset: yOffset -10000 gives 0, yOffset 120 gives 120; the x offset is
        // always 0.
        toast.setGravity(gravity, 0, yOffset == -10000 ? 0 : yOffset);
        toast.show();
    }

    public static void showIconToast(Context context, String text, int yOffset, int gravity, View view) {
        showCustomToast(context, text, yOffset, gravity, view);
    }
}
